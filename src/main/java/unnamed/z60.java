package unnamed;

import java.util.Collection;
import kotlin.collections.CollectionsKt;

/** Kotlin stdlib collection functions under their minified name. */
public final class z60 {
    /** addAll */
    public static <T> boolean r0(Collection<? super T> collection, Iterable<? extends T> elements) {
        return CollectionsKt.addAll(collection, elements);
    }
}
