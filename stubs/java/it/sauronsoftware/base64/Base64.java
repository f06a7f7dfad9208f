/*
 * Small working replacement of it.sauronsoftware.base64.Base64 (not served): string Base64 in
 * UTF-8, called members only.
 */
package it.sauronsoftware.base64;

import java.nio.charset.Charset;

public class Base64 {

    private static final Charset UTF8 = Charset.forName("UTF-8");

    public static String encode(String str) {
        return new String(android.util.Base64.encode(str.getBytes(UTF8), android.util.Base64.NO_WRAP), UTF8);
    }

    public static String decode(String str) {
        return new String(android.util.Base64.decode(str, android.util.Base64.DEFAULT), UTF8);
    }
}
