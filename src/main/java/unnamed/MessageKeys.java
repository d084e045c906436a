/*
 * Holds the three values NIP-44 v2 derives for one message: the ChaCha20 key and nonce, and the
 * HMAC key.
 */
package unnamed;

/** NIP-44 v2 per-message keys. */
public final class MessageKeys {
    public final byte[] chachaKey;
    public final byte[] chachaNonce;
    public final byte[] hmacKey;

    public MessageKeys(byte[] chachaKey, byte[] chachaNonce, byte[] hmacKey) {
        this.chachaKey = chachaKey;
        this.chachaNonce = chachaNonce;
        this.hmacKey = hmacKey;
    }
}
