package com.ixvemex.util;

/**
 * Numbers for the relay-server frames, low byte first (the replies begin with their own length,
 * e.g. "0600...").
 */
public class Message2byteUtil {

	public static byte[] intToBytes2(int n) {
		byte[] b = new byte[4];
		b[0] = (byte) n;
		b[1] = (byte) (n >> 8);
		b[2] = (byte) (n >> 16);
		b[3] = (byte) (n >> 24);
		return b;
	}

	public static byte[] shortTobyte2(short n) {
		byte[] b = new byte[2];
		b[0] = (byte) n;
		b[1] = (byte) (n >> 8);
		return b;
	}

	//从offset起读4个字节
	public static int bytesToInt2(byte[] src, int offset) {
		return (src[offset] & 0xFF) | ((src[offset + 1] & 0xFF) << 8) | ((src[offset + 2] & 0xFF) << 16)
				| ((src[offset + 3] & 0xFF) << 24);
	}

	public static short bytesToShort2(byte[] src) {
		return (short) ((src[0] & 0xFF) | ((src[1] & 0xFF) << 8));
	}

}
