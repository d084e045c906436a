/*
 * Two bulk list changes: removeWhere drops every element the predicate accepts and reports whether
 * any were removed, and addAllTo appends each item in iteration order.
 */
package unnamed;

import java.util.Collection;
import java.util.List;
import java.util.function.Predicate;

/** Bulk changes to mutable lists. */
public final class MutableLists {
    public static boolean removeWhere(List list, Predicate predicate) {
        return list.removeIf(predicate);
    }

    public static void addAllTo(Collection target, Iterable items) {
        items.forEach(target::add);
    }
}
