package com.belrivio.utils;

/**
 * The card screen's name for the shared {@link com.tormerix.utils.BCDHelper}.
 */
public class BCDHelper extends com.tormerix.utils.BCDHelper {
}
