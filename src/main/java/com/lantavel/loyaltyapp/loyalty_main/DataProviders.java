/*
 * Builds a fresh map with one category, Types of Program, listing three program kinds; each call
 * returns a new map that callers may modify.
 */
package com.lantavel.loyaltyapp.loyalty_main;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class DataProviders {

    public static HashMap<String, List<String>> getInfo() {
        HashMap<String, List<String>> listDetail = new HashMap<String, List<String>>();

        List<String> programName = new ArrayList<String>();
        programName.add("Number of visit");
        programName.add("Value Based");
        programName.add("Visit and Value");
        listDetail.put("Types of Program", programName);

        return listDetail;
    }
}
