package unnamed;

import java.util.Collection;

public final class Collections {
    /** The size of a collection, else 10: the capacity to start a mapped list with. */
    public static int sizeOrDefault(Iterable items) {
        return items instanceof Collection ? ((Collection) items).size() : 10;
    }
}
