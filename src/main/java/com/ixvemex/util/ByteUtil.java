package com.ixvemex.util;

public class ByteUtil {

	//获取byte某位的 值
	public static int GetBit(byte dat, int week) {
		// Bit 0 is the lowest: dat 0x05 with week 2 gives 1.
		int ret = (int) dat & (0x1 << week);
		return (ret == 0 ? 0 : 1);
	}

	//设置byte某位的 值 (返回新的dat)
	public static byte SetBit(byte dat, int i) {
		return (byte) (dat | (byte) (0x1 << i));
	}

	//取消byte某位的 值 (返回新的dat)
	public static byte CancleBit(byte dat, int i) {
		// Clears bit i by setting it in the complement and then complementing back.
		return (byte) ~SetBit((byte) ~dat, i);
	}

}
