package unnamed;

/** One relay link's state as getBunker and the notification show it. */
public final class RelayStatus {
    public final String url;
    public final boolean connected;
    public final long latency;
    public final int sent;
    public final int events;
    public final int errors;

    public RelayStatus(String url, boolean connected, long latency, int sent, int events, int errors) {
        this.url = url;
        this.connected = connected;
        this.latency = latency;
        this.sent = sent;
        this.events = events;
        this.errors = errors;
    }
}
