package unnamed;

/** Told when a store changes (the bunker's state, or the pending requests). */
@FunctionalInterface
public interface UpdateListener {
    void invoke();
}
