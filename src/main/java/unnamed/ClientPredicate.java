package unnamed;

import java.util.function.Predicate;

/** The sessions of one client (its key, or its app key "nip46:<key>") with one account. */
public final class ClientPredicate implements Predicate<Object> {
    private final String client;
    private final String account;

    public ClientPredicate(ConnectParams params, int mode, String account) {
        this(params.clientPubkey, account);
    }

    public ClientPredicate(String client, String account) {
        this.client = client.startsWith("nip46:") ? client.substring(6) : client;
        this.account = account;
    }

    @Override
    public boolean test(Object item) {
        BunkerSession session = (BunkerSession) item;
        return session.client.equals(client) && session.pubkey.equals(account);
    }
}
