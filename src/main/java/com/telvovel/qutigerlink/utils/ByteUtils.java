/*
 * Helpers for byte arrays: an emptiness test, removal of trailing zero padding, and two hex
 * renderings, one with two digits per byte and one unpadded.
 */
package com.telvovel.qutigerlink.utils;

import java.util.Arrays;

/**
 * Byte array checks and hex text.
 */
public class ByteUtils {

    private static final char[] HEX = "0123456789ABCDEF".toCharArray();

    public static boolean isEmpty(byte[] bytes) {
        return bytes == null || bytes.length == 0;
    }

    /** Drops the trailing 0x00 bytes (a scan record is padded with them). */
    public static byte[] trimLast(byte[] bytes) {
        int end = bytes.length;
        // Stops at the first non-zero byte from the end, so {5,0,7,0,0} keeps {5,0,7}; an all-zero
        // array becomes empty.
        while (end > 0 && bytes[end - 1] == 0) {
            end--;
        }
        return Arrays.copyOf(bytes, end);
    }

    /** Two upper-case hex digits per byte; "" for null. */
    public static String byteToString(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        if (bytes != null) {
            for (byte b : bytes) {
                // The mask after the shift undoes sign extension: byte 0xA5 (-91) gives the digits
                // A and 5.
                sb.append(HEX[(b >> 4) & 0xf]).append(HEX[b & 0xf]);
            }
        }
        return sb.toString();
    }

    /** For logs. */
    public static String toHexString(byte[] bytes) {
        return byteToString(bytes);
    }

    /** Each byte's value as unpadded hex, so {0,1,0} gives "010" (one outlet status per byte). */
    public static String toHexStringValue(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            // With no padding, {0x1,0x23} gives "123", so the text only splits back into bytes
            // when each value is below 16.
            sb.append(Integer.toHexString(b & 0xff));
        }
        return sb.toString();
    }
}
