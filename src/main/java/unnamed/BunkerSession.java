package unnamed;

import java.util.List;

/** A connected NIP-46 client of one account, the relays it is answered on and its scheme. */
public final class BunkerSession {
    public final String client;
    public final String pubkey;
    public final List relays;
    public final boolean nip04;

    public BunkerSession(String client, String pubkey, List relays, boolean nip04) {
        this.client = client;
        this.pubkey = pubkey;
        this.relays = relays;
        this.nip04 = nip04;
    }
}
