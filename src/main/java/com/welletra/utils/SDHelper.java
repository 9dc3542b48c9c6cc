/*
 * Static helpers that write a string to a file, replacing what was there, and read a whole file
 * back; both use UTF-8. Any IOException is printed and not passed on.
 */
package com.welletra.utils;

import android.os.Environment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Reads and writes whole UTF-8 text files on the external storage.
 */
public class SDHelper {

	public static String getSDPath() {
		return Environment.getExternalStorageDirectory().getAbsolutePath();
	}

	public static void writeToFile(File file, String content) {
		try {
			// Opening without an append flag truncates an existing file, so the new content
			// replaces the old.
			FileOutputStream out = new FileOutputStream(file);
			out.write(content.getBytes("UTF-8"));
			out.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public static String readFromFile(File file) {
		try {
			FileInputStream in = new FileInputStream(file);
			// Bytes are collected first and decoded once, so a multi-byte character split across
			// two 4096-byte reads still decodes whole.
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int n;
			while ((n = in.read(buffer)) != -1)
				out.write(buffer, 0, n);
			in.close();
			return out.toString("UTF-8");
		} catch (IOException e) {
			e.printStackTrace();
			// A failed read returns an empty string, the same result as an empty file.
			return "";
		}
	}
}
