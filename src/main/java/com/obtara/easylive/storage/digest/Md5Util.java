/*
 * Computes MD5 digests of byte arrays, strings and files, as raw bytes or as 32-digit lowercase
 * hex. Each call uses a fresh MessageDigest, so no digest state is shared between calls. Files are
 * read in 8 KB chunks.
 */
package com.obtara.easylive.storage.digest;

import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * 计算MD5的方法
 */
public final class Md5Util {

	static MessageDigest newDigest() {
		try {
			return MessageDigest.getInstance("MD5");
		} catch (NoSuchAlgorithmException e) {
			throw new RuntimeException(e);
		}
	}

	public static byte[] digest(byte[] data) {
		return newDigest().digest(data);
	}

	public static byte[] digest(String string) {
		// getBytes() uses the platform default charset, so the digest of non-ASCII text depends on
		// that setting.
		return digest(string.getBytes());
	}

	public static String md5Hex(String string) {
		return toHex(digest(string));
	}

	// 文件md5
	public static String fileMd5(File file) {
		// A missing digest algorithm or an unopenable file yields null, but a read error after
		// opening is rethrown unchecked.
		MessageDigest digest;
		InputStream fs;
		try {
			digest = MessageDigest.getInstance("MD5");
		} catch (NoSuchAlgorithmException e) {
			Log.e("MD5Util", "Exception while getting digest", e);
			return null;
		}
		try {
			fs = new FileInputStream(file);
		} catch (FileNotFoundException e) {
			Log.e("MD5Util", "Exception while getting FileInputStream", e);
			return null;
		}
		byte[] buffer = new byte[8192];
		int len;
		try {
			while ((len = fs.read(buffer)) > 0) {
				digest.update(buffer, 0, len);
			}
			byte[] md5Bytes = digest.digest();
			// BigInteger drops leading zeros, so a digest starting 0x0A prints 31 digits; %32s
			// pads with a space, which becomes 0.
			return String.format("%32s", new BigInteger(1, md5Bytes).toString(16)).replace(' ', '0');
		} catch (IOException e) {
			throw new RuntimeException("Unable to process file for MD5", e);
		} finally {
			try {
				fs.close();
			} catch (IOException e) {
				Log.e("MD5Util", "Exception on closing MD5 input stream", e);
			}
		}
	}

	private static String toHex(byte[] bytes) {
		StringBuffer md5str = new StringBuffer();
		// 把数组每一字节换成16进制连成md5字符串
		int digital;
		for (int i = 0; i < bytes.length; i++) {
			// Byte 0xFF widens to -1, and adding 256 gives 255, printed as ff; the value 5 gets a
			// leading 0 to make 05.
			digital = bytes[i];
			if (digital < 0) {
				digital += 256;
			}
			if (digital < 16) {
				md5str.append("0");
			}
			md5str.append(Integer.toHexString(digital));
		}
		return md5str.toString();
	}
}
