/*
 * Hashes text with MD5 and returns lowercase hex through CommonUtil.bytesToHexString.
 */
package com.ixvemex.util;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class MD5Util {

	/**
	 * MD5 of the UTF-8 bytes as 32 lowercase hex characters.
	 */
	public static String MD5(String s) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8));
			return CommonUtil.bytesToHexString(digest);
		} catch (NoSuchAlgorithmException e) {
			// Every Java platform must provide MD5, so this only rewraps the checked exception as
			// an unchecked one.
			throw new RuntimeException(e);
		}
	}

}
