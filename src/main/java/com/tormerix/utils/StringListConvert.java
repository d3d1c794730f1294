/*
 * Turns a string list into JSON array text for storage, and parses such text back into a new list.
 */
package com.tormerix.utils;

import org.json.JSONArray;
import org.json.JSONException;

import java.util.ArrayList;
import java.util.List;

/**
 * A list of strings as one storable text (a JSON array) and back.
 */
public class StringListConvert {

	public static String ListToString(List<String> list) {
		return new JSONArray(list).toString();
	}

	/**
	 * @return a modifiable list, or null when the text is not such a list
	 */
	public static List<String> StringToList(String text) {
		try {
			JSONArray array = new JSONArray(text);
			List<String> list = new ArrayList<String>();
			for (int i = 0; i < array.length(); i++) {
				list.add(array.getString(i));
			}
			return list;
		} catch (JSONException e) {
			// Malformed or non-array text ends here, while "[]" yields an empty list, so callers
			// must check for null and not only for emptiness.
			return null;
		}
	}
}
