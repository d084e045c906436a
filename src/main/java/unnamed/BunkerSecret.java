package unnamed;

/** A bunker invite: the secret a client connects with, for one account. */
public final class BunkerSecret {
    public final String secret;
    public final String pubkey;
    public final String name;
    public final String policy;
    public final long createdAt;

    public BunkerSecret(String secret, String pubkey, String name, String policy, long createdAt) {
        this.secret = secret;
        this.pubkey = pubkey;
        this.name = name;
        this.policy = policy;
        this.createdAt = createdAt;
    }
}
