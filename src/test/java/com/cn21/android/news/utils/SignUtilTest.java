/*
 * Round-trips query-style parameters through SignUtil.encrypt and decrypt with SignUtil.KEY, and
 * checks the form of the cipher text and the results for bad input.
 */
package com.cn21.android.news.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SignUtilTest {

    @Test
    public void encryptedParamsDecryptOnlyWithTheSameKey() {
        // Includes Chinese text so that non-ASCII characters must survive the round trip.
        String params = "openid=abc123&timestamp=1500000000000&content=" + "你好";
        String cipher = SignUtil.encrypt(params, SignUtil.KEY);
        // Cipher text is lowercase hex whose length is a multiple of 8; an empty input gives an
        // empty output.
        assertTrue(cipher.matches("[0-9a-f]+"));
        assertEquals(0, cipher.length() % 8);
        assertNotEquals(params, cipher);
        assertEquals(params, SignUtil.decrypt(cipher, SignUtil.KEY));
        assertNotEquals(params, SignUtil.decrypt(cipher, "another-key"));
        assertEquals("", SignUtil.encrypt("", SignUtil.KEY));
    }

    @Test
    public void malformedCipherTextDecryptsToNull() {
        // Odd-length hex and non-hex characters both decrypt to null rather than throwing.
        assertNull(SignUtil.decrypt("abc", SignUtil.KEY));
        assertNull(SignUtil.decrypt("zz00", SignUtil.KEY));
    }
}
