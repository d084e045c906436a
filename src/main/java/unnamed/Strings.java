package unnamed;

import kotlin.jvm.internal.Intrinsics;

/** Kotlin's null-safe equality, comparison and lateinit check (Intrinsics), as the code calls them. */
public final class Strings {
    public static boolean equal(Object a, Object b) {
        return Intrinsics.areEqual(a, b);
    }

    public static boolean areEqual(Object a, Object b) {
        return Intrinsics.areEqual(a, b);
    }

    public static int compare(int a, int b) {
        return Intrinsics.compare(a, b);
    }

    public static void throwUninitialized(String property) {
        Intrinsics.throwUninitializedPropertyAccessException(property);
    }
}
