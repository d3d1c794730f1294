/*
 * Both lists are empty, so writing them to the kernel adds no records; each entry would be one
 * record's hex TLV text.
 */
package com.tormerix.utils;

/**
 * Built-in AID and CAPK records as hex TLV text, written to the EMV kernel by
 * LoadParamManage.writeAid/writeCapk. The terminal ships none of its own: its AIDs and CAPKs come
 * from the parameter download (com.belrivio.config.AIDConfig_UAT).
 */
public class CUPParam {

    public static String[] aid_data = {};

    public static String[] ca_data = {};
}
