/*
 * Encrypts a two-entry JSONObject with MULUtils.getParas, then decrypts it with XXTea to check the
 * joined parameter string and that only the right secret opens it.
 */
package com.cn21.clientccg.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import com.cn21.openapi.util.helper.ByteFormat;
import com.cn21.openapi.util.helper.XXTea;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * 开放平台请求参数：参数串 name=value&...，以 appSecret 的十六进制为密钥做 XXTEA 加密。
 */
@RunWith(RobolectricTestRunner.class)
public class MULUtilsTest {

    @Test
    public void parasAreJoinedUnescapedAndEncryptedWithTheSecret() throws Exception {
        JSONObject params = new JSONObject();
        params.put("accessToken", "abc");
        // The space and the ampersand in this value come back as they are, which shows no URL
        // escaping is applied.
        params.put("nick", "x y&z");

        String paras = MULUtils.getParas(params, "secret");

        assertNotEquals("accessToken=abc&nick=x y&z", paras);
        assertEquals("accessToken=abc&nick=x y&z",
                XXTea.decrypt(paras, "UTF-8", ByteFormat.toHex("secret".getBytes())));
        // Another secret does not open it.
        assertNotEquals("accessToken=abc&nick=x y&z",
                XXTea.decrypt(paras, "UTF-8", ByteFormat.toHex("other".getBytes())));
    }
}
