/*
 * Wraps one item in an immutable one-element JDK list.
 */
package unnamed;

import java.util.List;

/** One-element lists (JDK). */
public final class SingletonLists {
    public static List of(Object item) {
        return java.util.Collections.singletonList(item);
    }
}
