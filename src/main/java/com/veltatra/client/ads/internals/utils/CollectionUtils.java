/*
 * Copies a List<Long> into a long[] of the same size in order; a null element fails on unboxing
 * with NullPointerException.
 */
package com.veltatra.client.ads.internals.utils;

import java.util.List;

public class CollectionUtils {

    public static long[] toLongArray(List<Long> list) {
        long[] array = new long[list.size()];
        for (int i = 0; i < array.length; i++) {
            array[i] = list.get(i);
        }
        return array;
    }
}
