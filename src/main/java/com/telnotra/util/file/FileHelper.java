/*
 * Two static file helpers that report failure through their return value, false or null, instead
 * of an exception.
 */
package com.telnotra.util.file;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class FileHelper {

	/**
	 * Replaces the file's content with the text in UTF-8; false when it cannot be written.
	 */
	public static boolean writeStringToFile(String content, String path) {
		// Declared outside the try so that finally can close a stream that opened even when the
		// write fails.
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(path);
			// A null content throws NullPointerException, which the IOException catch does not
			// handle.
			out.write(content.getBytes("UTF-8"));
			return true;
		} catch (IOException e) {
			return false;
		} finally {
			if (out != null) {
				try {
					// An error on close is swallowed and does not change the returned value.
					out.close();
				} catch (IOException e) {
				}
			}
		}
	}

	/**
	 * Null when there is no such file.
	 */
	public static FileInputStream getFileInputStream(String path) {
		try {
			return new FileInputStream(new File(path));
		} catch (FileNotFoundException e) {
			return null;
		}
	}
}
