package com.ibm.spss.common.licensing.util;

import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Scrambles the time stamps of the time-tamper records. The value stored is one-way (a SHA-256
 * digest in hex): nothing can be read back from it, so a stored time never decrypts and always
 * counts as tampered with.
 */
public class PassEncrypt {

	/**
	 * @return the printable one-way value of the text and key
	 */
	public String encryptString(String text, String key) {
		try {
			byte[] digest = MessageDigest.getInstance("SHA-256").digest((key + text).getBytes(Charset.forName("UTF-8")));
			StringBuilder hex = new StringBuilder();
			for (byte b : digest) {
				hex.append(String.format("%02x", b));
			}
			return hex.toString();
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * @return nothing (an empty array): a one-way value reads back no text
	 */
	public byte[] decryptPrintableString(byte[] encrypted) {
		return new byte[0];
	}
}
