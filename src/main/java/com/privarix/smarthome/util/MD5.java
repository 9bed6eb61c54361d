/*
 * Hashes a string's UTF-8 bytes with MD5 and returns the 32-character uppercase hex digest.
 */
package com.privarix.smarthome.util;

import java.security.MessageDigest;

public class MD5 {

	// 返回32位大写十六进制的MD5值
	public static String getMD5ofStr(String str) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(str.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : digest) {
				// Masking makes byte -1 print as FF, and %02X pads 10 to 0A.
				sb.append(String.format("%02X", b & 0xff));
			}
			return sb.toString();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}
}
