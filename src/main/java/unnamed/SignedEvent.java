package unnamed;

/** What NostrCrypto.signEvent returns: hex id, hex signature and the signed event's JSON. */
public final class SignedEvent {
    public final String id;
    public final String signature;
    public final String event;

    public SignedEvent(String id, String signature, String event) {
        this.id = id;
        this.signature = signature;
        this.event = event;
    }
}
