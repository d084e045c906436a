package unnamed;

public final class Unreachable {
    public static void fail() {
        throw new IllegalStateException("unreachable");
    }
}
