/*
 * Thin static wrappers that let Java code call the Kotlin stdlib's byte array functions; each
 * returns what the Kotlin function returns.
 */
package unnamed;

import kotlin.collections.ArraysKt;

/** Kotlin's byte array extensions. */
public final class ArrayUtil {
    /**
     * Returns a new array of array[from..to), end exclusive, and throws on a range outside the
     * array.
     */
    public static byte[] copyOfRange(byte[] array, int from, int to) {
        return ArraysKt.copyOfRange(array, from, to);
    }

    public static byte[] concat(byte[] a, byte[] b) {
        return ArraysKt.plus(a, b);
    }

    /** Copies source[start..end) into destination from destinationOffset on. */
    public static byte[] copyInto(byte[] source, byte[] destination, int destinationOffset, int start, int end) {
        return ArraysKt.copyInto(source, destination, destinationOffset, start, end);
    }
}
