package unnamed;

import java.util.List;

/** What a nostrconnect:// link says; permissions are (method, kind) pairs. */
public final class ConnectParams {
    public final String clientPubkey;
    public final List relays;
    public final String secret;
    public final String name;
    public final String url;
    /**
     * Each element is a (method, kind) pair, as the class comment says.
     */
    public final List permissions;

    public ConnectParams(String clientPubkey, List relays, String secret, String name, String url, List permissions) {
        this.clientPubkey = clientPubkey;
        this.relays = relays;
        this.secret = secret;
        this.name = name;
        this.url = url;
        this.permissions = permissions;
    }
}
