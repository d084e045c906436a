package unnamed;

/** The answer to a request: the signature or text, and the signed event for sign_event. */
public final class SignResponse {
    public final String result;
    public final String event;

    public SignResponse(String result, String event) {
        this.result = result;
        this.event = event;
    }

    public SignResponse(String result) {
        this(result, null);
    }
}
