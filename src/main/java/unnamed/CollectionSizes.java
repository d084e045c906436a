package unnamed;

import java.util.Collection;

public final class CollectionSizes {
    /** A collection's size, else Kotlin's default guess of 10. */
    public static int sizeOrDefault(Iterable<?> items) {
        return items instanceof Collection ? ((Collection<?>) items).size() : 10;
    }
}
