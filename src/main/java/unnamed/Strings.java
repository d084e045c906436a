package unnamed;

import kotlin.jvm.internal.Intrinsics;

/** Kotlin's comparison and lateinit check (Intrinsics), as the code calls them. */
public final class Strings {
    public static int compare(int a, int b) {
        return Intrinsics.compare(a, b);
    }

    public static void throwUninitialized(String property) {
        Intrinsics.throwUninitializedPropertyAccessException(property);
    }
}
