package com.cn21.openapi.util.helper;

import java.io.UnsupportedEncodingException;

/**
 * XXTEA 加解密(开放平台的 paras 参数)。
 * 明文按 charset 取字节、连同长度一起加密，结果用 ByteFormat.toHex 表示；
 * 密钥以十六进制文本给出，取前 16 字节，不足补 0。
 */
public class XXTea {

	private static final int DELTA = 0x9E3779B9;

	public static String encrypt(String plainText, String charset, String hexKey) throws UnsupportedEncodingException {
		byte[] data = plainText.getBytes(charset);
		if (data.length == 0) {
			return "";
		}
		byte[] result = toByteArray(encrypt(toIntArray(data, true), toIntArray(fixKey(StringUtil.hex2Bytes(hexKey)), false)), false);
		return ByteFormat.toHex(result);
	}

	public static String decrypt(String hexCipherText, String charset, String hexKey) throws UnsupportedEncodingException {
		byte[] data = StringUtil.hex2Bytes(hexCipherText);
		if (data.length == 0) {
			return "";
		}
		byte[] result = toByteArray(decrypt(toIntArray(data, false), toIntArray(fixKey(StringUtil.hex2Bytes(hexKey)), false)), true);
		return result == null ? null : new String(result, charset);
	}

	private static byte[] fixKey(byte[] key) {
		byte[] fixed = new byte[16];
		System.arraycopy(key, 0, fixed, 0, Math.min(16, key.length));
		return fixed;
	}

	private static int mx(int sum, int y, int z, int p, int e, int[] k) {
		return (z >>> 5 ^ y << 2) + (y >>> 3 ^ z << 4) ^ (sum ^ y) + (k[p & 3 ^ e] ^ z);
	}

	private static int[] encrypt(int[] v, int[] k) {
		int n = v.length - 1;
		if (n < 1) {
			return v;
		}
		int z = v[n], y, sum = 0, e, p;
		int q = 6 + 52 / (n + 1);
		while (q-- > 0) {
			sum += DELTA;
			e = sum >>> 2 & 3;
			for (p = 0; p < n; p++) {
				y = v[p + 1];
				z = v[p] += mx(sum, y, z, p, e, k);
			}
			y = v[0];
			z = v[n] += mx(sum, y, z, p, e, k);
		}
		return v;
	}

	private static int[] decrypt(int[] v, int[] k) {
		int n = v.length - 1;
		if (n < 1) {
			return v;
		}
		int z, y = v[0], sum, e, p;
		int q = 6 + 52 / (n + 1);
		sum = q * DELTA;
		while (sum != 0) {
			e = sum >>> 2 & 3;
			for (p = n; p > 0; p--) {
				z = v[p - 1];
				y = v[p] -= mx(sum, y, z, p, e, k);
			}
			z = v[n];
			y = v[0] -= mx(sum, y, z, p, e, k);
			sum -= DELTA;
		}
		return v;
	}

	/** 小端序转 int 数组；includeLength 时末尾再放原长度。 */
	private static int[] toIntArray(byte[] data, boolean includeLength) {
		int n = (data.length & 3) == 0 ? (data.length >>> 2) : ((data.length >>> 2) + 1);
		int[] result;
		if (includeLength) {
			result = new int[n + 1];
			result[n] = data.length;
		} else {
			result = new int[n];
		}
		for (int i = 0; i < data.length; i++) {
			result[i >>> 2] |= (0x000000ff & data[i]) << ((i & 3) << 3);
		}
		return result;
	}

	private static byte[] toByteArray(int[] data, boolean includeLength) {
		int n = data.length << 2;
		if (includeLength) {
			int m = data[data.length - 1];
			if (m > n - 4 || m < 0) {
				return null;
			}
			n = m;
		}
		byte[] result = new byte[n];
		for (int i = 0; i < n; i++) {
			result[i] = (byte) ((data[i >>> 2] >>> ((i & 3) << 3)) & 0xff);
		}
		return result;
	}
}
