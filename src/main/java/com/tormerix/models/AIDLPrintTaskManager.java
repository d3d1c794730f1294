/*
 * Holds one process-wide list of print items in a static field. Items are added in order, read
 * back by zero-based index, and cleared between jobs.
 */
package com.tormerix.models;

import java.util.ArrayList;

public class AIDLPrintTaskManager {
	private static ArrayList<AIDLPrintModel> taskList = new ArrayList<AIDLPrintModel>();

	public static int addTask(AIDLPrintModel al) {
		taskList.add(al);
		return taskList.size();
	}

	public static int getTaskSize() {
		return taskList.size();
	}

	public static void clearTask() {
		taskList.clear();
	}

	/**
	 * page is zero-based. With three tasks, page 3 returns null instead of throwing.
	 */
	public static AIDLPrintModel getTask(int page) {
		if (taskList.size() == 0) {
			return null;
		} else if (page + 1 > taskList.size()) {
			return null;
		} else {
			return taskList.get(page);
		}
	}

	public static boolean isEmpty() {
		if (taskList.size() == 0) {
			return true;
		} else {
			return false;
		}
	}

}
