package unnamed;

import java.util.Set;

import kotlin.collections.SetsKt;

/** Set building from the Kotlin stdlib. */
public final class Sets {
    public static <T> Set<T> setOf(T[] items) {
        return SetsKt.setOf(items);
    }
}
