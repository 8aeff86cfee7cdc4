package com.lansosdk.collections;

import java.util.Arrays;

/**
 * Helpers of the sparse arrays: sorted-key search and array growth.
 */
final class ContainerHelpers {
    static final long[] EMPTY_LONGS = new long[0];
    static final Object[] EMPTY_OBJECTS = new Object[0];

    /** Index of value in array[0, size), or the bitwise complement of its insertion point. */
    static int binarySearch(int[] array, int size, int value) {
        // Only the first size entries are searched, so slots past size are ignored and need not be
        // sorted.
        return Arrays.binarySearch(array, 0, size, value);
    }

    static int binarySearch(long[] array, int size, long value) {
        return Arrays.binarySearch(array, 0, size, value);
    }

    /**
     * Rounds up through the byte size: 10 ints are 40 bytes, rounded to 52 (64 less 12), which
     * gives 13 ints.
     */
    static int idealIntArraySize(int need) {
        return idealByteArraySize(need * 4) / 4;
    }

    static int idealLongArraySize(int need) {
        return idealByteArraySize(need * 8) / 8;
    }

    /** The smallest power of two, less 12 bytes of array header, that holds need bytes. */
    private static int idealByteArraySize(int need) {
        for (int i = 4; i < 32; i++) {
            if (need <= (1 << i) - 12) {
                return (1 << i) - 12;
            }
        }
        return need;
    }
}
