/*
 * Keeps a private copy of a Component list and answers type queries on it, matching subtypes
 * through isAssignableFrom or, in findExact, only the exact runtime class.
 */
package unnamed;

import java.util.ArrayList;
import java.util.Iterator;

public final class ComponentRegistry {
    public final ArrayList items;

    public ComponentRegistry(ArrayList list) {
        // Copying means later changes to the caller's list do not change items, though the
        // component objects themselves are shared.
        this.items = new ArrayList(list);
    }

    public static String joinSimpleNames(ComponentRegistry componentRegistry) {
        ArrayList arrayList = new ArrayList();
        Iterator it = componentRegistry.items.iterator();
        while (it.hasNext()) {
            arrayList.add(((Component) it.next()).getClass().getSimpleName());
        }
        // For items of classes named A and B this yields "A | B"; an empty registry yields an
        // empty string.
        return String.join(" | ", arrayList);
    }

    public final boolean hasInstanceOf(Class cls) {
        Iterator it = this.items.iterator();
        while (it.hasNext()) {
            if (cls.isAssignableFrom(((Component) it.next()).getClass())) {
                return true;
            }
        }
        return false;
    }

    public final Component findExact(Class cls) {
        Iterator it = this.items.iterator();
        while (it.hasNext()) {
            Component component = (Component) it.next();
            // Compares classes by identity, so a subclass of cls does not match; returns the first
            // exact match in list order, or null.
            if (component.getClass() == cls) {
                return component;
            }
        }
        return null;
    }

    public final ArrayList filterByType(Class cls) {
        ArrayList arrayList = new ArrayList();
        Iterator it = this.items.iterator();
        while (it.hasNext()) {
            Object next = it.next();
            if (cls.isAssignableFrom(((Component) next).getClass())) {
                arrayList.add(next);
            }
        }
        return arrayList;
    }
}
