package unnamed;

/** Fails where the code holds a branch for impossible. */
public final class Unreachable {
    public static void fail() {
        throw new IllegalStateException("unreachable");
    }
}
