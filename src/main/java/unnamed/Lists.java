/*
 * Thin static wrappers over Kotlin's CollectionsKt that the rest of the code calls in place of
 * extension functions. Most calls pass straight through. toMutableList and plus always build a new
 * ArrayList, so the caller's collections are never changed. joinToString fills in the defaults
 * that Kotlin's default-argument form would supply.
 */
package unnamed;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.List;
import java.util.Set;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function1;

/** Kotlin's collection extensions (kotlin.collections.CollectionsKt) as the code calls them. */
public final class Lists {
    public static <T> List<T> toList(Iterable<T> items) {
        return CollectionsKt.toList(items);
    }

    public static <T> List<T> distinct(Iterable<T> items) {
        return CollectionsKt.distinct(items);
    }

    public static <T> Set<T> toSet(Iterable<T> items) {
        return CollectionsKt.toSet(items);
    }

    /**
     * The copy is a new ArrayList, so adding to or removing from the result leaves items as it
     * was.
     */
    public static <T> ArrayList<T> toMutableList(Collection<T> items) {
        return new ArrayList<>(items);
    }

    public static <T> List<T> sortedWith(Iterable<T> items, Comparator<? super T> comparator) {
        return CollectionsKt.sortedWith(items, comparator);
    }

    public static <T> List<T> plusElement(Collection<T> items, T element) {
        return CollectionsKt.plus(items, element);
    }

    /**
     * Copies items first and then appends more, so neither input is changed; for example [a, b]
     * plus [c] gives a new [a, b, c].
     */
    public static <T> ArrayList<T> plus(Collection<T> items, Iterable<T> more) {
        ArrayList<T> result = new ArrayList<>(items);
        CollectionsKt.addAll(result, more);
        return result;
    }

    /**
     * The index comes first here, unlike the Kotlin call; an index past either end, such as 5 on a
     * three-element list, gives null instead of throwing.
     */
    public static <T> T getOrNull(int index, List<T> items) {
        return CollectionsKt.getOrNull(items, index);
    }

    public static <T> T last(List<T> items) {
        return CollectionsKt.last(items);
    }

    /** The first element, or null when there is none. */
    @SuppressWarnings("unchecked")
    public static <T> T first(Iterable<?> items) {
        // The cast is unchecked, so a caller that asks for the wrong element type fails only where
        // it uses the value.
        return (T) CollectionsKt.firstOrNull(items);
    }

    /** Kotlin's joinToString$default: a null prefix or postfix is its default "", the mask is spent. */
    public static <T> String joinToString(Iterable<T> items, CharSequence separator, CharSequence prefix, CharSequence postfix, Function1<? super T, ? extends CharSequence> transform, int mask) {
        // A limit of -1 means no limit, so every element is joined and the "..." truncation text
        // is never used; the mask argument is ignored.
        return CollectionsKt.joinToString(items, separator, prefix == null ? "" : prefix, postfix == null ? "" : postfix, -1, "...", transform);
    }

    public static <T> boolean contains(Iterable<? extends T> items, T element) {
        return CollectionsKt.contains(items, element);
    }
}
