package unnamed;

/** Told when the pending requests change (SignIntents.changeListener). */
public interface ChangeCallback {
    void invoke();
}
