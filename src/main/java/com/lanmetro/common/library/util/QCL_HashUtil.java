/*
 * Hashes a string with SHA-1 or SHA-256 and returns the digest as lowercase hex text. Each method
 * encodes the input with the platform default charset, runs it through a fresh MessageDigest, and
 * then formats the digest one byte at a time. If the algorithm is not available, the stack trace
 * is printed and an empty string is returned. A null input throws NullPointerException from
 * getBytes.
 */
package com.lanmetro.common.library.util;

import com.lanmetro.debugtools.DebugLog;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Formatter;

public class QCL_HashUtil {
	public static String computeSha1HexString(String input) {
		String ret = "";
		try {
			MessageDigest crypt = MessageDigest.getInstance("SHA1");
			crypt.update(input.getBytes());
			byte[] sha1OutputHashByteArray = crypt.digest();
			Formatter formatter = new Formatter();
			// SHA-1 yields 20 bytes, so this logs 20.
			DebugLog.log("sha1OutputHashByteArray.length: " + sha1OutputHashByteArray.length);
			for (byte b : sha1OutputHashByteArray) {
				// %02x turns each byte into two hex digits. Formatter treats a negative Byte as
				// unsigned, so -1 becomes "ff" and 20 bytes give 40 characters.
				formatter.format("%02x", b);
			}
			ret = formatter.toString();
			formatter.close();
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
		return ret;
	}

	/**
	 * Runs SHA-256 through the same Formatter loop as the SHA-1 method but with the format "%x".
	 */
	@Deprecated
	public static String computeSha256HexString(String input) {
		String ret = "";
		try {
			MessageDigest crypt = MessageDigest.getInstance("SHA-256");
			crypt.update(input.getBytes());
			byte[] sha1OutputHashByteArray = crypt.digest();
			Formatter formatter = new Formatter();
			DebugLog.log("sha1OutputHashByteArray.length: " + sha1OutputHashByteArray.length);
			for (byte b : sha1OutputHashByteArray) {
				formatter.format("%x", b);
			}
			ret = formatter.toString();
			formatter.close();
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
		return ret;
	}

	public static String toSha256HexString(String input) {
		String ret = "";
		try {
			MessageDigest crypt = MessageDigest.getInstance("SHA-256");
			crypt.update(input.getBytes());
			byte[] sha256Hash = crypt.digest();
			StringBuilder sb = new StringBuilder();
			for (int i = 0; i < sha256Hash.length; i++) {
				// Masking with 0xff maps a signed byte into 0..255, so -1 gives "ff" and not the
				// sign-extended "ffffffff".
				String hex = Integer.toHexString(0xff & sha256Hash[i]);
				// Pads single-digit values so every byte takes two characters. For example, 10
				// becomes "0a", and the 32 bytes give 64 characters.
				if(hex.length() == 1) sb.append('0');
				sb.append(hex);
			}
			return sb.toString();
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
		return ret;
	}
	
}
