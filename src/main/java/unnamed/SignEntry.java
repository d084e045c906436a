package unnamed;

/** An answered request; a null response is a refusal or failure. */
public final class SignEntry {
    public final BunkerRequest request;
    public final SignResponse response;

    public SignEntry(BunkerRequest request, SignResponse response) {
        this.request = request;
        this.response = response;
    }
}
