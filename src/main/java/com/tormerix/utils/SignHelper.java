/*
 * Sorts an index array instead of the keys, then copies keys and values in that order so each pair
 * stays together; values must be at least as long as keys.
 */
package com.tormerix.utils;

import java.util.Arrays;

/**
 * Orders request parameters by key for signing (as ParamUtil does), keeping each value with its
 * key.
 */
public class SignHelper {

	private final String[] keys;
	private final String[] values;

	public SignHelper(String[] keys, String[] values) {
		final String[] k = keys;
		Integer[] order = new Integer[k.length];
		for (int i = 0; i < order.length; i++) {
			order[i] = i;
		}
		// String order is case-sensitive, so "B" sorts before "a"; the sort is stable, so equal
		// keys keep their input order.
		Arrays.sort(order, (a, b) -> k[a].compareTo(k[b]));
		this.keys = new String[k.length];
		this.values = new String[k.length];
		for (int i = 0; i < order.length; i++) {
			this.keys[i] = keys[order[i]];
			this.values[i] = values[order[i]];
		}
	}

	public String[] getKeys() {
		return keys;
	}

	public String[] getValues() {
		return values;
	}
}
