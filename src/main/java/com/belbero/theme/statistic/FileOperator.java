/*
 * Whole-file UTF-8 reads and writes that log an IOException and carry on instead of throwing.
 */
package com.belbero.theme.statistic;

import com.belbero.theme.utils.MyLogUtils;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

public class FileOperator {

	/**
	 * Returns null when the file can't be read.
	 */
	public static String readFileToString(File file) {
		try {
			// A missing file also ends in the catch, so callers test the result for null rather
			// than checking that the file exists.
			return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
		} catch (IOException e) {
			MyLogUtils.i("read failed: " + e);
			return null;
		}
	}

	public static void writeStringToFile(String content, String path) {
		try {
			// Creates the file or truncates it; after a failure only a log line remains, so the
			// caller can't tell the write failed.
			Files.write(Paths.get(path), content.getBytes(StandardCharsets.UTF_8));
		} catch (IOException e) {
			MyLogUtils.i("write failed: " + e);
		}
	}
}
