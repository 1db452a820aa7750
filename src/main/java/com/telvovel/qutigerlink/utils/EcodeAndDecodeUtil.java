/*
 * URL-encodes a request value as UTF-8 and turns null into an empty string; for example "a b&c"
 * becomes "a+b%26c".
 */
package com.telvovel.qutigerlink.utils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * URL-encodes request values (UTF-8) before the DAOs put them in a form.
 */
public class EcodeAndDecodeUtil {

    public static String getURLEncoderString(String str) {
        if (str == null) {
            return "";
        }
        try {
            return URLEncoder.encode(str, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            // UTF-8 is always supported, so this unchecked wrap only keeps callers free of the
            // checked exception.
            throw new IllegalStateException(e);
        }
    }
}
