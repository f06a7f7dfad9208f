/*
 * Runs Socks5Client.authenticate against canned server replies and checks the exact bytes of the
 * username/password exchange it wrote.
 */
package com.cn21.flowcon.sdk;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.Arrays;

/**
 * 代理服务器的用户名/密码认证：长度字段是 UTF-8 字节数，长于 127 字节的用户名（UA 加会话令牌）也照发。
 */
@RunWith(RobolectricTestRunner.class)
public class Socks5ClientTest {

    @Test
    public void sendsByteLengthsOfLongUserNameAndNonAsciiPassword() throws Exception {
        char[] session = new char[140];
        Arrays.fill(session, 's');
        // 3 + 140 = 143 bytes, above 127, so the length byte is negative when read as a signed
        // byte.
        String userName = "ua|" + new String(session);
        byte[] password = "密码".getBytes("UTF-8");
        // Canned replies: method 0x02 (username/password) chosen, then version 0x01 with status
        // 0x00, success.
        ByteArrayInputStream replies = new ByteArrayInputStream(new byte[] {0x05, 0x02, 0x01, 0x00});
        ByteArrayOutputStream sent = new ByteArrayOutputStream();

        int result = Socks5Client.authenticate(new byte[1024], userName, "密码", replies, sent, null);

        assertEquals(0, result);
        byte[] out = sent.toByteArray();
        // 3 bytes come before the sub-negotiation. Then follow its version and name-length bytes,
        // 143 name bytes, one password-length byte and the 6 UTF-8 bytes of the password: 155 in
        // all.
        assertEquals(3 + 2 + 143 + 1 + password.length, out.length);
        // Masked with 0xFF because 143 is negative as a signed byte.
        assertEquals(143, out[4] & 0xFF);
        assertEquals(userName, new String(out, 5, 143, "UTF-8"));
        // Offset 148 = 5 + 143, the byte right after the name.
        assertEquals(password.length, out[148]);
        assertArrayEquals(password, Arrays.copyOfRange(out, 149, out.length));
    }
}
