package unnamed;

import java.util.function.Predicate;

/** Mode 0: sessions of an account; 1: invites of an account; 2: the invite with a secret. */
public final class KeyPredicate implements Predicate<Object> {
    private final String key;
    private final int mode;

    public KeyPredicate(String key, int mode) {
        this.key = key;
        this.mode = mode;
    }

    @Override
    public boolean test(Object item) {
        switch (mode) {
            case 0:
                return ((BunkerSession) item).pubkey.equals(key);
            case 1:
                return ((BunkerSecret) item).pubkey.equals(key);
            default:
                return ((BunkerSecret) item).secret.equals(key);
        }
    }
}
