package unnamed;

/** Outlined string concatenation. */
public final class StringFormat {
    public static String join(String a, String b, String c) {
        return a + b + c;
    }

    /** prefix followed by the value. */
    public static String concat(Object value, String prefix) {
        return prefix + value;
    }
}
