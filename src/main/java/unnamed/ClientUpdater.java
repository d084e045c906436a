package unnamed;

import java.util.function.UnaryOperator;

/** Puts a copy of the session with the client's encryption scheme in its place. */
public final class ClientUpdater implements UnaryOperator<Object> {
    private final BunkerSession session;
    private final boolean nip04;

    public ClientUpdater(BunkerSession session, boolean nip04) {
        this.session = session;
        this.nip04 = nip04;
    }

    @Override
    public Object apply(Object item) {
        return item == session ? new BunkerSession(session.client, session.pubkey, session.relays, nip04) : item;
    }
}
