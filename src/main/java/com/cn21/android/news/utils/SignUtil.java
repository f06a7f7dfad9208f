/*
 * Encrypts strings into lowercase hex with an XXTEA-style block cipher and decrypts them back.
 * Bytes are packed little-endian into 32-bit words; when encrypting, one extra word holding the
 * original byte length is appended, so decryption can trim the padding. The cipher mixes every
 * word with its neighbours and one of four key words for a number of rounds that depends on the
 * word count. Hex helpers turn the encrypted bytes into text and parse them back.
 */
package com.cn21.android.news.utils;

import java.io.UnsupportedEncodingException;

/**
 * Tea算法加解密及16进制转换
 */
public final class SignUtil {

    public static String KEY = "YOUR_SIGN_KEY";

    /**
     * 1.tea进行加密
     * 2.字节转换成16进制方式
     *
     * @param content     字符串
     * @param key         密钥
     * @return 加密后的16进制字符串
     */
    public static String encrypt(String content, String key) {
        // If UTF-8 were unsupported, code would stay empty and the result would be an empty
        // string.
        byte[] code = new byte[0];
        try {
            code = encryptBytes(content.getBytes("UTF-8"), key.getBytes("UTF-8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return new String(SignUtil.bytesToHex(code));
    }

    /**
     * 解密
     *
     * @param content 待解密数据
     * @param key     钥匙
     * @return 解密后的数据
     */
    public static String decrypt(String content, String key) {
        // Returns null when content is not valid hex, or when the decrypted length word is out of
        // range: intsToBytes then returns null, new String throws a NullPointerException, and the
        // RuntimeException handler catches it.
        String result = null;
        try {
            byte[] bytes = SignUtil.hexToBytes(content.toCharArray());
            result = new String(decryptBytes(bytes, key.getBytes("UTF-8")), "UTF-8");
        } catch (RuntimeException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * 实现Tea加密算法
     * 对一个byte[]字节数组加密
     * @param data 待加密的字符串
     * @param key 密钥
     * @return 字节数组
     */
    public static byte[] encryptBytes(byte[] data, byte[] key) {
        if (data.length == 0) {
            return data;
        } else {
            // The data is packed with its length word and unpacked without it, so the ciphertext
            // keeps that word; for example, 5 bytes become 2 data words plus 1 length word, giving
            // 12 bytes and 24 hex characters.
            return intsToBytes(teaEncrypt(bytesToInts(data, true), bytesToInts(key, false)), false);
        }
    }

    /**
     * 对一个byte[]字节数组解密
     * @param data 待解密的字符串
     * @param key 密钥
     * @return 源字符串
     */
    public static byte[] decryptBytes(byte[] data, byte[] key) {
        if (data.length == 0) {
            return data;
        } else {
            // Decryption reads the data without a length word and writes it out using the last
            // decrypted word as the byte count, which removes the zero padding added by
            // encryption.
            return intsToBytes(teaDecrypt(bytesToInts(data, false), bytesToInts(key, false)), true);
        }
    }

    public static int[] teaEncrypt(int v[], int k[]) {
        int n = v.length - 1;
        // Fewer than two words are returned unchanged; encryptBytes always gives at least two for
        // non-empty data, but a ciphertext under 8 bytes would pass through undecrypted.
        if (n < 1) {
            return v;
        }
        // A key shorter than four words is padded with zeros; only k[0] to k[3] are ever indexed,
        // so key bytes past 16 are ignored.
        if (k.length < 4) {
            int key[] = new int[4];    /* 密钥不足128位时补0 */
            for (int i = 0; i < key.length; ++i) {
                key[i] = (i < k.length) ? k[i] : 0;
            }
            k = key;
        }
        // The round count uses integer division: 3 words give 6 + 52/3 = 23 rounds, and 2 words
        // give 32.
        int z = v[n], y = v[0], delta = 0x9e3779b9, q = 6 + 52 / (n + 1), sum = 0;
        while (q-- > 0) {
            sum += delta;
            int e = sum >>> 2 & 3;
            int p;
            for (p = 0; p < n; ++p) {
                y = v[p + 1];
                // Each word is mixed with z, the previous word already updated in this round, and
                // y, the next word, plus key word (p & 3) ^ e; int arithmetic wraps modulo 2^32.
                z = v[p] += (z >>> 5 ^ y << 2) + (y >>> 3 ^ z << 4) ^ (sum ^ y) + (k[p & 3 ^ e] ^ z);
            }
            y = v[0];
            z = v[n] += (z >>> 5 ^ y << 2) + (y >>> 3 ^ z << 4) ^ (sum ^ y) + (k[p & 3 ^ e] ^ z);
        }
        return v;
    }

    public static int[] teaDecrypt(int v[], int k[]) {
        int n = v.length - 1;
        if (n < 1) {
            return v;
        }
        if (k.length < 4) {
            int key[] = new int[4];    /* 密钥不足128位时补0 */
            for (int i = 0; i < key.length; ++i)
                key[i] = (i < k.length) ? k[i] : 0;
            k = key;
        }
        // sum starts at q * delta, with wrapping, and drops by delta each round until it reaches
        // zero, so the same q rounds run in reverse with words visited from last to first.
        int z = v[n], y = v[0], delta = 0x9e3779b9, q = 6 + 52 / (n + 1), sum = q * delta;
        while (sum != 0) {
            int e = sum >>> 2 & 3;
            int p;
            for (p = n; p > 0; --p) {
                z = v[p - 1];
                y = v[p] -= (z >>> 5 ^ y << 2) + (y >>> 3 ^ z << 4) ^ (sum ^ y) + (k[p & 3 ^ e] ^ z);
            }
            z = v[n];
            y = v[0] -= (z >>> 5 ^ y << 2) + (y >>> 3 ^ z << 4) ^ (sum ^ y) + (k[p & 3 ^ e] ^ z);
            sum -= delta;
        }
        return v;
    }

    static private int[] bytesToInts(byte[] buf, boolean hasCount) {
        int value[] = null;
        int pad = 0;
        // The word count rounds up: 5 bytes need 2 words, 8 bytes need exactly 2.
        if ((buf.length & 3) == 0) {
            pad = buf.length >>> 2;
        } else {
            pad = (buf.length >>> 2) + 1;
        }
        if (hasCount) {
            value = new int[pad + 1];       /* 末位存放原文长度 */
            value[pad] = buf.length;
        } else {
            value = new int[pad];
        }
        //将buf数组打包
        for (int i = 0; i < buf.length; i++) {
            // Byte i goes into word i/4 at bit offset (i % 4) * 8, so the first byte of each word
            // is its lowest byte.
            value[i >>> 2] |= (buf[i] & 0x000000FF) << ((i & 3) << 3);
        }
        return value;
    }

    //hasCount为true时末位为原文长度
    private static byte[] intsToBytes(int v[], boolean hasCount) {
        int length = 0;
        //还原成原文
        if (hasCount) {
            int n = v[v.length - 1];
            // A stored length larger than the available bytes returns null; this is what a wrong
            // key or a damaged ciphertext usually gives.
            if (n > (v.length << 2)) {
                return null;
            }
            length = n;
        } else {
            length = v.length << 2;
        }
        byte buf[] = new byte[length];
        //buf数组解包
        for (int i = 0; i < buf.length; i++) {
            buf[i] = (byte) (v[i >>> 2] >>> ((i & 3) << 3) & 0x000000FF);
        }
        return buf;
    }


    /**
     * 16进制字符转换成字节
     * @param in 16进制字符
     * @return 转换后的数组
     * @throws RuntimeException
     */
    public static byte[] hexToBytes(char[] in) throws RuntimeException {
        /** First check that we have an even number of chars. */
        final int len = in.length;
        // An odd number of characters throws at once, because each byte needs exactly two hex
        // digits.
        if ((len & 0x01) != 0) {
            throw new RuntimeException("Odd number of characters.");
        }
        final byte[] out = new byte[len >> 1];

        // two characters form the hex value.
        for (int i = 0, j = 0; j < len; i++) {
            // The first character of each pair is the high nibble, so "a1" becomes 0xA1; upper-
            // and lowercase digits are both accepted.
            int f = hexDigitValue(in[j], j) << 4;
            j++;
            f |= hexDigitValue(in[j], j);
            j++;
            out[i] = (byte) (f & 0xFF);
        }
        return out;
    }

    private static final char[] HEX_DIGITS = new char[] {'0', '1', '2', '3', '4', '5',
            '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f'};
    public  static char[] bytesToHex(byte[] cnonce) {
        final int len = cnonce.length;
        int c = 0;
        final char[] cch = new char[2 * len];
        for (int i = 0; i < len; i++) {
            // The high nibble is written first, using lowercase digits, so hexToBytes reverses
            // this exactly.
            cch[c++] = HEX_DIGITS[(cnonce[i] & 0xF0) >>> 4];
            cch[c++] = HEX_DIGITS[cnonce[i] & 0x0F];
        }
        return cch;
    }

    /**
     * offset is only used in the error message, to show where the bad character is.
     */
    protected static int hexDigitValue(char ch, int offset) throws RuntimeException {
        int val = Character.digit(ch, 16);
        if (val == -1) {
            throw new RuntimeException("Illegal hexadecimal charcter " + ch
                    + " at index " + offset);
        }
        return val;
    }


}
