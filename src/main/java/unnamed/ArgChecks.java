package unnamed;

public final class ArgChecks {
    /** Kotlin's until: start up to, not including, end. */
    public static co1 until(int start, int end) {
        return new co1(start, end);
    }
}
