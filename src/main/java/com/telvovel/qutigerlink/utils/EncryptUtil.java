/*
 * Supplies the parts of a signed request: a local time stamp, a random UUID nonce, an HMAC-SHA256
 * signature over the sorted parameters, and an MD5 digest. Both digests go through hex, which
 * lower-cases whatever ByteUtils.byteToString makes of the raw bytes. None of these methods keeps
 * state between calls.
 */
package com.telvovel.qutigerlink.utils;

import com.telvovel.qutigerlink.constant.Constants;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Request signing: time stamp, nonce, signature, and the password digest.
 */
public class EncryptUtil {

    /** Now as "yyyy-MM-dd HH:mm:ss" in the default time zone (TimeUtil parses in the same one). */
    public static String getDatetime() {
        // A new formatter is made on every call because SimpleDateFormat holds mutable state.
        // Locale.US keeps the digits ASCII in every device language.
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
    }

    public static String getSignatureNonce() {
        return UUID.randomUUID().toString();
    }

    /**
     * HMAC-SHA256 (key Constants.SECRET_VALUE) over "k1=v1&k2=v2..." with the keys sorted, as
     * lower-case hex.
     */
    public static String getSignature(Map<String, Object> params) {
        StringBuilder sb = new StringBuilder();
        // The TreeMap copy sorts the keys, so the signed text is the same in whatever order params
        // was filled; {b=2, a=1} gives "a=1&b=2". A null key makes TreeMap throw
        // NullPointerException, and a null value is written as "null".
        for (Map.Entry<String, Object> entry : new TreeMap<>(params).entrySet()) {
            if (sb.length() > 0) {
                sb.append('&');
            }
            sb.append(entry.getKey()).append('=').append(entry.getValue());
        }
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            // The key is the UTF-8 bytes of Constants.SECRET_VALUE, and a fresh Mac is made per
            // call, so no MAC state is shared between threads.
            mac.init(new SecretKeySpec(Constants.SECRET_VALUE.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
            return hex(mac.doFinal(sb.toString().getBytes(StandardCharsets.UTF_8)));
        } catch (GeneralSecurityException e) {
            // A missing algorithm surfaces as an unchecked IllegalStateException, so callers
            // declare no checked exception.
            throw new IllegalStateException(e);
        }
    }

    /** MD5 of the UTF-8 text, as lower-case hex. */
    public static String md5(String text) {
        try {
            return hex(MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8)));
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String hex(byte[] bytes) {
        return ByteUtils.byteToString(bytes).toLowerCase(Locale.US);
    }
}
