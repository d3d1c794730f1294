/*
 * Static logging front end over android.util.Log, switched on and off by ifShowLog. Each public w,
 * e, i and s-prefixed call passes its message through MaskLog and then into log(). log() picks the
 * Log level from a priority and writes two lines: a header with the process name, level label and
 * time, then the bracketed message. The exception overload that takes a Fragment goes through
 * logE, which also writes the stack trace. While logging is on, siicdata also collects lines in
 * GlobalTransData, and printIcData sends them to the printer service.
 */
package com.tormerix.log;

import android.app.Fragment;
import android.util.Log;

import com.tormerix.aidl.OnPrinterListener;
import com.tormerix.models.TextPrintLine;
import com.tormerix.services.ServiceManager;
import com.tormerix.utils.AppUtil;
import com.tormerix.utils.GlobalTransData;
import com.tormerix.utils.StringUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * <p>LogUtil</p>
 * <p>Title: LogUtil.java</p>
 * <p>Description: 日志输出</p>
 */
public class LogUtil {
	/**
	 * Shown in the header of every log entry. setProcess changes it for all later calls.
	 */
	private static String process = "basewinsdk";
	/**
	 * Master switch, off by default. log(), logE and IC-data collection in siicdata all do nothing
	 * until openLog or openAllLog sets it.
	 */
	public static boolean ifShowLog = false;

	public static void setProcess(String process) {
		LogUtil.process = process;
	}

	public static <T extends Class<?>> void w(T c, String msg) {
		sw(c, msg);
	}

	public static <T extends Class<?>> void w(T c, Fragment fragment, String msg) {
		log(c, fragment, msg, 2);
	}

	public static <T extends Class<?>> void sw(T c, String msg) {
		w(c, null, MaskLog(msg));
	}

	/**
	 * ifShow is a per-call gate that is checked before ifShowLog, so both must be true for output.
	 */
	public static <T extends Class<?>> void sw(T c, boolean ifShow, String msg) {
		if (ifShow) {
			w(c, null, MaskLog(msg));
		}
	}

	public static <T extends Class<?>> void e(T c, String msg) {
		se(c, msg);
	}

	/**
	 * Kept private, so outside callers reach priority 3 only through e(c, msg) or se, which mask
	 * the message first.
	 */
	private static <T extends Class<?>> void e(T c, Fragment fragment, String msg) {
		log(c, fragment, msg, 3);
	}

	public static <T extends Class<?>> void se(T c, String msg) {
		e(c, null, MaskLog(msg));
	}

	public static <T extends Class<?>> void se(T c, boolean ifShow, String msg) {
		if (ifShow) {
			e(c, null, MaskLog(msg));
		}
	}

	/**
	 * The message still gets masked, because logE calls e(clazz, message). The stack trace it
	 * writes afterwards is not masked.
	 */
	public static <T extends Class<?>> void e(T c, Fragment fragment, Exception e) {
		logE(c, fragment, e);
	}

	public static <T extends Class<?>> void e(T c, Exception e) {
		se(c, e);
	}

	public static <T extends Class<?>> void se(T c, Exception e) {
		e(c, null, MaskLog(e.getMessage()));
	}

	public static <T extends Class<?>> void se(T c, boolean ifShow, Exception e) {
		if (ifShow) {
			e(c, null, MaskLog(e.getMessage()));
		}
	}

	public static <T extends Class<?>> void i(T c, Fragment fragment, String msg) {
		log(c, fragment, msg, 1);
	}

	public static <T extends Class<?>> void i(T c, String msg) {
		si(c, msg);
	}

	/**
	 * The IC-data store gets msg before MaskLog runs, so stored lines keep their digits while the
	 * logcat copy may be masked.
	 */
	public static <T extends Class<?>> void siicdata(T c, String msg) {
		if (ifShowLog) {
			addIcData(msg);
		}
		i(c, null, MaskLog(msg));
	}

	public static <T extends Class<?>> void si(T c, String msg) {
		i(c, null, MaskLog(msg));
	}

	public static <T extends Class<?>> void si(T c, boolean ifShow, String msg) {
		if (ifShow) {
			i(c, null, MaskLog(msg));
		}
	}

	// priority: 1 = info, 2 = warning, 3 = error
	private static void log(Class<?> clazz, Fragment fragment, String content,
			int priority) {
		if (!ifShowLog) {
			return;
		}

		int priority1 = priority;
		// Blank content is replaced by a fixed warning and always logged at warning level,
		// whatever priority was asked for.
		if (StringUtils.isBlank(content)) {
			content = "warning: log is empty.";
			priority1 = 2;
		}

		// A Fragment gives its simple class name as the tag. Otherwise the tag is the fully
		// qualified name of clazz.
		String tag = (fragment != null) ? fragment.getClass().getSimpleName()
				: clazz.getName();
		List<String> logList = generateLogContent(content, priority1, tag);

		// Values at or below 1 log as info and values at or above 3 as error; only 2 is a warning.
		// For example, 0 goes to Log.i and 5 goes to Log.e.
		if (priority1 <= 1) {
			for (String log : logList) {
				Log.i(tag, log);
			}
		} else {
			if (priority1 >= 3) {
				for (String log : logList) {
					Log.e(tag, log);
				}
			} else {
				for (String log : logList) {
					Log.w(tag, log);
				}
			}
		}
	}

	private static void logE(Class<?> clazz, Fragment fragment, Exception e) {
		if (!ifShowLog) {
			return;
		}

		String tag = (fragment != null) ? fragment.getClass().getSimpleName()
				: clazz.getName();
		if (e == null) {
			String content = "warning: exception is empty.";
			List<String> logList = generateLogContent(content, 2, tag);
			for (String log : logList) {
				Log.w(tag, log);
			}
			return;
		}
		// Goes through se, so the message is masked like any other error text.
		e(clazz, e.getMessage());
		// Stack frames are joined one per line and written in a single Log.e call.
		StringBuffer sb = new StringBuffer();
		StackTraceElement[] msgs = e.getStackTrace();
		for (StackTraceElement stackTraceElement : msgs) {
			String line = stackTraceElement.toString() + "\n";
			sb.append(line);
		}
		Log.e(tag, sb.toString());
	}

	/**
	 * 生成Log内容
	 */
	private static List<String> generateLogContent(String content, int priority,
	        String tag) {
		List<String> result = new ArrayList<String>();
		String logType = "warning";

		// Any priority other than 1 or 3 gets the "warning" label.
		switch (priority) {
			case 1:
				logType = "info";
				break;
			case 3:
				logType = "error";
				break;
		}

		final String pid = "[ " + process + " ] ";
		final String type = "[ " + logType + " ] ";
		// The pattern uses a 12-hour "hh" with no AM/PM field, so 14:05:09 prints as 02:05:09.
		final String dateTime = "[ "
		        + new SimpleDateFormat("yyyy-MM-dd hh:mm:ss")
		                .format(new Date()) + " ]";

		StringBuffer sb = new StringBuffer();
		sb.append(pid);
		sb.append(type);
		sb.append(dateTime);
		// Header and content go in as two separate entries, and log() writes each with its own Log
		// call.
		result.add(sb.toString());
		result.add("[ " + content + " ]");

		return result;
	}

	/**
	 * Public category flags. Within this class, only LOG_8583 and LOG_PRINT change: openAllLog and
	 * their open methods set them, and closeLog clears them.
	 */
	public static boolean LOG_INIT = true;
	public static boolean LOG_COMMU = true;
	public static boolean LOG_8583 = false;
	public static boolean LOG_PBOC = true;
	public static boolean LOG_PRINT = false;
	public static boolean LOG_CARDS = true;

	public static void openLog() {
		ifShowLog = true;
	}

	public static void openAllLog() {
		ifShowLog = true;
		LogUtil.openLog8583();
		LogUtil.openLogPrint();
	}

	/**
	 * Clears the master switch and the two optional flags. The other LOG_ flags keep their values.
	 */
	public static void closeLog() {
		ifShowLog = false;
		LOG_8583 = false;
		LOG_PRINT = false;
	}

	public static void openLog8583() {
		LOG_8583 = true;
	}

	public static void openLogPrint() {
		LOG_PRINT = true;
	}

	// On user builds, messages with 16 or more digits get all digits masked
	private static String MaskLog(String str) {
		if (StringUtils.isEmpty(str)) {
			return str;
		}

		// Masking applies only when the build-type property equals "user"; "user" is also passed
		// as getProp's second argument.
		if (AppUtil.getProp("ro.build.type", "user").equals("user")) {
			Pattern p = Pattern.compile("[\\d]");
			Matcher m = p.matcher(str);
			// Counts every digit in the string, not only consecutive ones. "1234 5678 9012 3456"
			// has 16 digits, so every digit becomes "*". A message with 15 digits is returned
			// unchanged.
			int i = 0;
			while (m.find()) {
				i++;
			}
			if (i >= 16) {
				str = m.replaceAll("*");
			}
		}
		return str;
	}

	public static void clearIcData() {
		GlobalTransData.getInstance().clearIcData();
	}

	public static void addIcData(String icData) {
		GlobalTransData.getInstance().addIcData(icData);
	}

	/**
	 * Returns early on a null or empty list. Otherwise it clears the printer cache, queues one
	 * text line per entry in order, and starts printing. The listener callbacks are empty, so the
	 * print outcome is not observed here.
	 */
	public static void printIcData() {
		List<String> icDatas = GlobalTransData.getInstance().getIcData();
		if (icDatas == null) {
			return;
		}
		if (icDatas.size() <= 0) {
			return;
		}
		ServiceManager.getInstence().getPrinter().cleanCache();
		for (int i = 0; i < icDatas.size(); i++) {
			TextPrintLine line = new TextPrintLine(icDatas.get(i));
			ServiceManager.getInstence().getPrinter().addPrintLine(line);

		}
		ServiceManager.getInstence().getPrinter()
				.beginPrint(new OnPrinterListener() {

					@Override
					public void onStart() {
					}

					@Override
					public void onFinish() {
					}

					@Override
					public void onError(int errorCode, String detail) {
					}

				});

	}

}
