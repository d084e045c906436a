/*
 * Joins two strings; a null argument appears as the text null.
 */
package unnamed;

/** String concatenation. */
public final class Formatter {
    public static String concat(String a, String b) {
        return a + b;
    }
}
