package unnamed;

/** Kotlin's until and Okio's range check, as the code calls them. */
public final class ArgChecks {
    /** Kotlin's until: start up to, not including, end. */
    public static IndexRange until(int start, int end) {
        return new IndexRange(start, end);
    }

    /** Okio's range check: byteCount bytes from offset must lie within size. */
    public static void checkOffsetAndCount(long size, long offset, long byteCount) {
        if ((offset | byteCount) < 0 || offset > size || size - offset < byteCount) {
            throw new ArrayIndexOutOfBoundsException("size=" + size + " offset=" + offset + " byteCount=" + byteCount);
        }
    }
}
