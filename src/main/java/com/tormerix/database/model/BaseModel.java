/*
 * Empty superclass that only makes every row object Serializable, under one fixed
 * serialVersionUID.
 */
package com.tormerix.database.model;

import java.io.Serializable;

/**
 * Base of the row objects a BaseDbManagerDao subclass reads and writes.
 */
public class BaseModel implements Serializable {
	private static final long serialVersionUID = 1L;
}
