package unnamed;

/** Told by BunkerManager after each change, while BunkerService runs. */
@FunctionalInterface
public interface CloseListener {
    void invoke();
}
