package unnamed;

import java.util.List;

/** Where and how to answer a NIP-46 request once the user has decided it. */
public final class PendingRequest {
    public final String clientPubkey;
    public final String accountPubkey;
    public final String requestId;
    public final boolean nip04;
    public final List relays;

    public PendingRequest(String clientPubkey, String accountPubkey, String requestId, boolean nip04, List relays) {
        this.clientPubkey = clientPubkey;
        this.accountPubkey = accountPubkey;
        this.requestId = requestId;
        this.nip04 = nip04;
        this.relays = relays;
    }
}
