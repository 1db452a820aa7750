/*
 * Concatenates byte arrays and treats null as empty, so a result can be built up step by step from
 * a null start.
 */
package com.telvovel.qutigerlink.utils;

import java.util.Arrays;

/**
 * Byte array helpers.
 */
public class ArrayUtil {

    /** a followed by b; a null array counts as empty (the first merge passes null). */
    public static byte[] byteMerger(byte[] a, byte[] b) {
        byte[] head = a == null ? new byte[0] : a;
        byte[] tail = b == null ? new byte[0] : b;
        // copyOf pads the new array with zeros, and arraycopy then overwrites that tail; for
        // example {1,2} plus {3} gives {1,2,3}.
        byte[] result = Arrays.copyOf(head, head.length + tail.length);
        System.arraycopy(tail, 0, result, head.length, tail.length);
        return result;
    }
}
