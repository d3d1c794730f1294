/*
 * Unchecked exception whose every constructor looks up the log directory and then writes the new
 * exception's stack trace, followed by each cause in its chain, to a fresh timestamped file there.
 * Failures inside the write are caught and logged, so they do not replace the exception being
 * built.
 */
package com.tormerix.base.exception;

import com.tormerix.log.LogUtil;
import com.tormerix.utils.SysSDCardCacheDir;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Runtime exception that writes its stack trace to a log file when created.
 * 
 */
public class BwBaseException extends RuntimeException {

	private static final long serialVersionUID = 6180145043550885558L;
	/**
	 * Each exception holds its own formatter, so no SimpleDateFormat instance is shared between
	 * threads.
	 */
	private DateFormat formatter = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss");
	private File exceptionDir;

	public BwBaseException() {
		// The directory must be set before saveCrashInfo2File runs, because the write builds the
		// file path from it.
		exceptionDir = SysSDCardCacheDir.getLogDir();
		saveCrashInfo2File(this);
	}

	public BwBaseException(String message) {
		super(message);
		exceptionDir = SysSDCardCacheDir.getLogDir();
		saveCrashInfo2File(this);

	}

	public BwBaseException(String message, Throwable cause) {
		super(message, cause);
		exceptionDir = SysSDCardCacheDir.getLogDir();
		saveCrashInfo2File(this);
	}

	public BwBaseException(Throwable cause) {
		super(cause);
		exceptionDir = SysSDCardCacheDir.getLogDir();
		saveCrashInfo2File(this);
	}


	/**
	 * save crash info to file
	 * 
	 * @param ex
	 *            exception whose stack trace and causes are written
	 * @return the log file name, or null on failure
	 */
	private String saveCrashInfo2File(RuntimeException ex) {

		StringBuffer sb = new StringBuffer();
		// save throw msg
		StringWriter myWriter = new StringWriter();
		PrintWriter myPrintWriter = new PrintWriter(myWriter);
		// printStackTrace already appends the Caused by sections, so the loop below prints each
		// cause's trace again as a full separate block.
		ex.printStackTrace(myPrintWriter);
		Throwable cause = ex.getCause();
		while (cause != null) {
			cause.printStackTrace(myPrintWriter);
			cause = cause.getCause();
		}
		myPrintWriter.close();
		sb.append(myWriter.toString());
		try {
			long timestamp = System.currentTimeMillis();
			String time = formatter.format(new Date());
			// The formatted time only goes down to seconds; adding the millisecond count keeps two
			// exceptions from the same second in separate files.
			String fileName = "bw-exception-" + time + "-" + timestamp
					+ ".log";

			File saveFile = new File(exceptionDir.getAbsoluteFile()
					+ File.separator + fileName);
			if (!saveFile.exists()) {
				saveFile.createNewFile();
			}
			if (exceptionDir != null) {
				FileOutputStream fos = new FileOutputStream(saveFile);
				fos.write(sb.toString().getBytes());
				fos.close();
			}

			return fileName;
		} catch (Exception e) {
			LogUtil.se(getClass(), e);
		}
		return null;
	}

}
