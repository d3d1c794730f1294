/*
 * Reads and writes UTF-8 text files one line at a time. Every IOException is printed and
 * swallowed, so a caller gets an empty or partial list, or an unchanged file, instead of an
 * exception.
 */
package com.bw.jni;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * Line store for the kernel parameter files: one record per line.
 */
public class RWIniFile {

	public static boolean FileIsExit(String path) {
		// False for a directory as well as for a missing path.
		return new File(path).isFile();
	}

	/**
	 * Every non-empty line of the file, in order, in a list the caller may change.
	 */
	public static List<String> getFileData(String path) {
		List<String> lines = new ArrayList<>();
		try (BufferedReader reader = new BufferedReader(
				new InputStreamReader(new FileInputStream(path), StandardCharsets.UTF_8))) {
			String line;
			while ((line = reader.readLine()) != null) {
				// Lines are trimmed and blank ones dropped, so leading spaces, trailing spaces and
				// empty records written earlier are not read back.
				line = line.trim();
				if (!line.isEmpty()) {
					lines.add(line);
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return lines;
	}

	public static void createFile(String path) {
		File file = new File(path);
		File parent = file.getParentFile();
		// Missing parent directories are made first; the result of mkdirs is not checked.
		if (parent != null && !parent.exists()) {
			parent.mkdirs();
		}
		try {
			file.createNewFile();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public static void clearInfoForFile(String path) {
		// Overwrite mode with empty text truncates the file to zero bytes.
		write(path, "", false);
	}

	public static void AddItemToFile(String line, String path) {
		// The newline appended here is what lets getFileData read each call back as one record.
		write(path, line + "\n", true);
	}

	private static void write(String path, String text, boolean append) {
		File file = new File(path);
		// Going through createFile also makes missing parent directories, which FileOutputStream
		// alone would not create.
		if (!file.exists()) {
			createFile(path);
		}
		try (Writer writer = new OutputStreamWriter(new FileOutputStream(file, append), StandardCharsets.UTF_8)) {
			writer.write(text);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
