/*
 * Base64-encodes a string's UTF-8 bytes on one line, using the URL-safe alphabet (- and _ instead
 * of + and /).
 */
package com.brilavan.core.common.utils;

import android.util.Base64;

import java.nio.charset.Charset;

public class EncodeUtil {

    /**
     * @return UTF-8字节的Base64（URL安全，不换行）
     */
    public static String encode(String text) {
        return Base64.encodeToString(text.getBytes(Charset.forName("UTF-8")), Base64.URL_SAFE | Base64.NO_WRAP);
    }
}
