package com.cn21.openapi.util.helper;

/**
 * 字节数组与十六进制文本之间的转换。
 */
public class ByteFormat {

	private static final char[] HEX = "0123456789ABCDEF".toCharArray();

	/** 每个字节两位大写十六进制，如 {0x1f, 0xa0} 得 "1FA0"。 */
	public static String toHex(byte[] bytes) {
		if (bytes == null) {
			return null;
		}
		char[] out = new char[bytes.length * 2];
		for (int i = 0; i < bytes.length; i++) {
			out[i * 2] = HEX[(bytes[i] >> 4) & 0x0f];
			out[i * 2 + 1] = HEX[bytes[i] & 0x0f];
		}
		return new String(out);
	}
}
