/*
 * Hashes a string's UTF-8 bytes with MD5 as 32 lowercase hex digits; Md5 is the same call under
 * another name.
 */
package com.zalbedor.tools;

import java.security.MessageDigest;

public class md5 {
	/**
	 * 32 lowercase hex digits of the MD5 of the string's UTF-8 bytes.
	 */
	public static String get32MD5(String str) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(str.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : digest) {
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (Exception e) {
			e.printStackTrace();
			// Any failure, including a null str, returns null instead of a hash.
			return null;
		}
	}

	public static String Md5(String str) {
		return get32MD5(str);
	}
}
