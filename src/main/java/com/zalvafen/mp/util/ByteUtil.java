/*
 * Writes and reads an int as four big-endian bytes at an offset; for example, 0x01020304 is stored
 * as 01 02 03 04.
 */
package com.zalvafen.mp.util;

/**
 * int 与字节数组互转，4 字节大端序
 */
public class ByteUtil {

	public static void int2byte(int value, byte[] bytes, int offset) {
		bytes[offset] = (byte) (value >>> 24);
		bytes[offset + 1] = (byte) (value >>> 16);
		bytes[offset + 2] = (byte) (value >>> 8);
		bytes[offset + 3] = (byte) value;
	}

	public static int byte2int(byte[] bytes, int offset) {
		// Masking with 0xff stops sign extension, so a byte 0xFF contributes 255, not -1.
		return ((bytes[offset] & 0xff) << 24) | ((bytes[offset + 1] & 0xff) << 16)
				| ((bytes[offset + 2] & 0xff) << 8) | (bytes[offset + 3] & 0xff);
	}
}
