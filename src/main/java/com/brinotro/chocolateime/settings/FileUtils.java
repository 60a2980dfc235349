/*
 * Static helpers for small file jobs: streaming MD5, UTF-8 writes, whole-file reads through
 * PopupUtils, and copies via copyStream, which closes both streams it is given. Failures come back
 * as null or false, except in copy, which throws.
 */
package com.brinotro.chocolateime.settings;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * File helpers of the settings and the theme loader: text files in UTF-8, copies and MD5 sums.
 */
public class FileUtils {

	/** The file's MD5 as 32 lower-case hex digits, or null when it cannot be read. */
	public static String getFileMd5(File file) {
		try (InputStream in = new FileInputStream(file)) {
			MessageDigest md5 = MessageDigest.getInstance("MD5");
			byte[] buf = new byte[8192];
			for (int n; (n = in.read(buf)) != -1;) {
				md5.update(buf, 0, n);
			}
			StringBuilder hex = new StringBuilder();
			for (byte b : md5.digest()) {
				// %02x keeps leading zeros, so 0x0a gives "0a" and the sum is always 32
				// characters; a negative byte prints as its unsigned value, so -1 gives "ff".
				hex.append(String.format("%02x", b));
			}
			return hex.toString();
		} catch (IOException | NoSuchAlgorithmException e) {
			return null;
		}
	}

	/** Writes content to path, replacing the file; true when it was written. */
	public static boolean writeFile(String path, String content) {
		// Any existing content is replaced.
		try (OutputStream out = new FileOutputStream(path)) {
			out.write(content.getBytes(StandardCharsets.UTF_8));
			return true;
		} catch (IOException e) {
			return false;
		}
	}

	/** The file's text, or null when it cannot be read. */
	public static String readFile(String path) {
		try {
			// Only an IOException becomes null.
			return PopupUtils.readFile(new File(path));
		} catch (IOException e) {
			return null;
		}
	}

	public static void copy(String src, String dst) throws IOException {
		// Unlike copyStream, this throws; a missing source throws from FileInputStream before
		// copyStream runs.
		if (!copyStream(new FileInputStream(src), new FileOutputStream(dst))) {
			throw new IOException("copy failed: " + src);
		}
	}

	/** Copies in to out and closes both; false when reading or writing failed. */
	public static boolean copyStream(InputStream in, OutputStream out) {
		// Both streams close on every path, failure included, so callers cannot reuse them.
		try (InputStream i = in; OutputStream o = out) {
			byte[] buf = new byte[8192];
			for (int n; (n = i.read(buf)) != -1;) {
				o.write(buf, 0, n);
			}
			return true;
		} catch (IOException e) {
			return false;
		}
	}
}
