package com.ixvemex.util;

public class CommonUtil {

	/**
	 * Lowercase hex, two digits a byte, no separator: {0x0A, 0xFF} gives "0aff". Null gives null.
	 */
	public static String bytesToHexString(byte[] src) {
		if (src == null) {
			return null;
		}
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < src.length; i++) {
			String hv = Integer.toHexString(src[i] & 0xFF);
			if (hv.length() < 2) {
				sb.append(0);
			}
			sb.append(hv);
		}
		return sb.toString();
	}

	//"0aff" -> {0x0A, 0xFF}
	public static byte[] hextoByte(String hex) {
		byte[] b = new byte[hex.length() / 2];
		for (int i = 0; i < b.length; i++) {
			b[i] = (byte) Integer.parseInt(hex.substring(i * 2, i * 2 + 2), 16);
		}
		return b;
	}

}
