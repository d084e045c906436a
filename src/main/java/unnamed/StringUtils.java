/*
 * Static wrappers over Kotlin's StringsKt that fix the optional arguments. ignoreCase is false
 * unless a caller passes it, and split has no limit. When the delimiter is missing,
 * substringBefore and substringAfter return the whole input.
 */
package unnamed;

import java.util.List;

import kotlin.text.StringsKt;

/** Kotlin's string extensions (kotlin.text.StringsKt), with the defaults the code relies on. */
public final class StringUtils {
    public static CharSequence trim(CharSequence s) {
        return StringsKt.trim(s);
    }

    public static List<String> split(CharSequence s, String[] delimiters) {
        // Passing false and 0 means matching is case-sensitive and the limit is 0, which means no
        // limit, so "a,b,,c" split on "," gives four parts including the empty one.
        return StringsKt.split(s, delimiters, false, 0);
    }

    public static List<String> split(CharSequence s, char[] delimiters) {
        return StringsKt.split(s, delimiters, false, 0);
    }

    /** The whole string when the delimiter is missing. */
    public static String substringBefore(String s, char delimiter) {
        // The third argument is the value returned when the delimiter is missing, so "abc" with
        // '/' gives "abc".
        return StringsKt.substringBefore(s, delimiter, s);
    }

    public static String substringAfter(String s, String delimiter) {
        // As with substringBefore, a missing delimiter gives back the whole string.
        return StringsKt.substringAfter(s, delimiter, s);
    }

    public static String removePrefix(String s, String prefix) {
        return StringsKt.removePrefix(s, prefix);
    }

    /** The first maxLength characters. */
    public static String truncate(int maxLength, String s) {
        // A string shorter than maxLength comes back whole, and a negative maxLength makes take
        // throw IllegalArgumentException.
        return StringsKt.take(s, maxLength);
    }

    public static boolean startsWith(String s, String prefix, boolean ignoreCase) {
        return StringsKt.startsWith(s, prefix, ignoreCase);
    }

    public static boolean contains(CharSequence s, CharSequence part) {
        return StringsKt.contains(s, part, false);
    }

    public static boolean contains(CharSequence s, CharSequence part, boolean ignoreCase) {
        return StringsKt.contains(s, part, ignoreCase);
    }

    public static boolean contains(CharSequence s, char c) {
        return StringsKt.contains(s, c, false);
    }

    /** Kotlin's indexOf$default: the mask marks defaulted parameters, so ignoreCase stays false. */
    public static int indexOf(CharSequence s, char c, int startIndex, int mask) {
        // Returns -1 when c does not occur at or after startIndex.
        return StringsKt.indexOf(s, c, startIndex, false);
    }
}
