/*
 * Checks NostrCrypto against fixed vectors and by round trips. NIP-44 v2 payloads are rebuilt by
 * hand with a chosen nonce through the nip44 helper so the output can be compared byte for byte,
 * and altered or malformed payloads must then decrypt to null. NIP-04 decryption, parsing of hex
 * and bech32 keys, event ids and Schnorr signatures are checked the same way. The two key pairs
 * act as sender and recipient: a payload made with sec1 for PUB2 decrypts with SEC2 and PUB1,
 * because both sides derive the same conversation key.
 */
package unnamed;

import static org.junit.Assert.*;

import android.app.Application;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;
import kotlin.text.Charsets;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Values from /work/shared/nostr-vectors.json (nostr-tools 2.26.1). */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class NostrCryptoTest {
    static final String SEC1 = "7f4c11a9742721d66e40e321ca50b682c27f7422190c14a187525e69e604836a";
    static final String PUB1 = "7cef86754ddf07395c289c30fe31219de938c6d707d6b478a8682fc75795e8b9";
    static final String NSEC1 = "nsec10axpr2t5yusavmjquvsu559kstp87apzryxpfgv82f0xnesysd4qhf033m";
    static final String NPUB1 = "npub10nhcva2dmurnjhpgnsc0uvfpnh5n33khqlttg79gdqhuw4u4azusru96r6";
    static final String SEC2 = "c6047f9441ed7d6d3045406e95c07cd85c778e4b8cef3ca7abac09b95c709ee5";
    static final String PUB2 = "44112159a51b68b54784fe2913bf9f58e537d3a743b92a58b501fe1a248adcea";
    static final String NPUB2 = "npub1gsgjzkd9rd5t23uylc5380ultrjn05a8gwuj5k94q8lp5fy2mn4qxgv8hx";
    static final String PAYLOAD = "AvAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAPl70aRjfbH8Pd0zUa+pqiNNKm6DTFLx97hVaS6TqjHPwUyhzbRl9OoBL6sDbs2qoMLpd2rgfLw/KwsjxVQeixu+24uvjkUXa8CizY41SHmIy/OR9CLTlwWWM8WIVsfuYGENs=";
    static final String PLAIN = "Kinko signs: {\"kind\":1} \u00fcn\u00efc\u00f6d\u00e9";
    static final byte[] sec1 = HexUtil.fromHex(SEC1);

    /** NIP-44 v2 encryption with the given nonce: version, nonce, ChaCha20 of the padded text, MAC. */
    static String nip44(byte[] prk, byte[] nonce, byte[] padded) throws Exception {
        // The ChaCha20 key, ChaCha20 nonce and HMAC key all come from the conversation key and
        // this message's nonce.
        MessageKeys keys = NostrCrypto.deriveMessageKeys(prk, nonce);
        // The nonce stays in the clear at the front of the body, so the MAC below covers nonce and
        // ciphertext but not the version byte.
        byte[] body = ArrayUtil.concat(nonce, HexUtil.chacha20(keys.chachaKey, keys.chachaNonce, padded));
        byte[] mac = NostrCrypto.hmacSha256(keys.hmacKey, body);
        // Layout: version byte 2, 32-byte nonce, ciphertext, 32-byte MAC, all Base64 encoded.
        return Base64.getEncoder().encodeToString(ArrayUtil.concat(ArrayUtil.concat(new byte[]{2}, body), mac));
    }

    static byte[] prk() throws Exception {
        // HMAC-SHA256 keyed by the salt "nip44-v2" over the shared secret is the HKDF extract
        // step, giving the conversation key for sec1 and PUB2.
        return NostrCrypto.hmacSha256("nip44-v2".getBytes(Charsets.UTF_8), NostrCrypto.conversationKey(PUB2, sec1));
    }

    @Test
    public void nip44MatchesVectorAndRoundTrips() throws Exception {
        byte[] prk = prk();
        assertEquals("cd9b4f64898f9b1025c1fa209e5e94560f8f00315fd8275bf37125f6c70f000e", HexUtil.toHex(prk));
        byte[] text = PLAIN.getBytes(Charsets.UTF_8);
        // Two length bytes, then the text, then zeros up to the padded length.
        byte[] padded = new byte[NostrCrypto.calcPaddedLength(text.length) + 2];
        // Only the low byte of the big-endian length is set, which holds because PLAIN is shorter
        // than 256 bytes.
        padded[1] = (byte) text.length;
        System.arraycopy(text, 0, padded, 2, text.length);
        byte[] nonce = HexUtil.fromHex("f00000000000000000000000000000000000000000000000000000000000000f");
        // With the nonce fixed, encryption is deterministic and must match the vector exactly.
        assertEquals(PAYLOAD, nip44(prk, nonce, padded));
        // The recipient's side decrypts the same payload with SEC2 and PUB1.
        assertEquals(PLAIN, NostrCrypto.nip44Decrypt(PAYLOAD, PUB1, HexUtil.fromHex(SEC2)));
        // nip44Encrypt picks its own nonce, so only the round trip can be checked.
        assertEquals(PLAIN, NostrCrypto.nip44Decrypt(NostrCrypto.nip44Encrypt(PLAIN, PUB2, sec1), PUB1, HexUtil.fromHex(SEC2)));
    }

    @Test
    public void nip44Rejects() throws Exception {
        byte[] raw = Base64.getDecoder().decode(PAYLOAD);
        // Flipping the last bit corrupts the MAC.
        raw[raw.length - 1] ^= 1;
        assertNull("bad MAC", NostrCrypto.nip44Decrypt(Base64.getEncoder().encodeToString(raw), PUB2, sec1));
        raw = Base64.getDecoder().decode(PAYLOAD);
        raw[0] = 1;
        assertNull("version 1", NostrCrypto.nip44Decrypt(Base64.getEncoder().encodeToString(raw), PUB2, sec1));
        // A leading '#' is not Base64 and must be rejected before decoding.
        assertNull("# version", NostrCrypto.nip44Decrypt("#" + PAYLOAD, PUB2, sec1));
        // The truncated payload is too short to hold nonce and MAC.
        assertNull("too short", NostrCrypto.nip44Decrypt(PAYLOAD.substring(0, 128), PUB2, sec1));
        byte[] nonce = new byte[32];
        byte[] padded = new byte[34];
        padded[1] = 33; // 33 bytes need a 64-byte block
        // The MAC is valid, so this rejection comes from the padding check alone.
        assertNull("bad padding", NostrCrypto.nip44Decrypt(nip44(prk(), nonce, padded), PUB2, sec1));
        padded[1] = 0;
        // A declared length of 0 is rejected even though the block is well formed.
        assertNull("zero length", NostrCrypto.nip44Decrypt(nip44(prk(), nonce, padded), PUB2, sec1));
        // Empty plaintext gives null rather than an exception.
        assertNull("empty plaintext", NostrCrypto.nip44Encrypt("", PUB2, sec1));
        // Above 256 bytes the chunk is an eighth of the next power of two: 300 rounds up to 512,
        // the chunk is 64, and 5 × 64 = 320.
        assertEquals(320, NostrCrypto.calcPaddedLength(300));
    }

    @Test
    public void nip04DecryptsVectorAndRoundTrips() throws Exception {
        // NIP-04 content is Base64 ciphertext, then "?iv=", then the Base64 IV.
        assertEquals("hello over nip04", NostrCrypto.nip04Decrypt(
                "Hyh0CnRLnz54OmkcE30cPgwUiz3C1JV+0NRa1Ap0zlo=?iv=rV3VUmJSv9GBlASZ4lGUkQ==", PUB1, HexUtil.fromHex(SEC2)));
        assertEquals("hi", NostrCrypto.nip04Decrypt(NostrCrypto.nip04Encrypt("hi", PUB2, sec1), PUB1, HexUtil.fromHex(SEC2)));
        // Without the "?iv=" part decryption gives null.
        assertNull(NostrCrypto.nip04Decrypt("Hyh0CnRLnz54OmkcE30cPg==", PUB1, HexUtil.fromHex(SEC2)));
    }

    @Test
    public void keysEncodeAndParse() {
        assertEquals(PUB1, NostrCrypto.publicKeyFromSecret(sec1));
        assertEquals(NSEC1, Bech32.encode("nsec", sec1));
        assertEquals(NPUB1, Bech32.encode("npub", HexUtil.fromHex(PUB1)));
        // Surrounding whitespace is trimmed and upper-case bech32 is accepted.
        assertEquals(PUB2, NostrCrypto.publicKeyFromInput(" " + NPUB2.toUpperCase() + "\n"));
        assertEquals(PUB1, NostrCrypto.publicKeyFromInput(PUB1.toUpperCase()));
        assertNull(NostrCrypto.publicKeyFromInput(PUB1.substring(1)));
        // A secret key is not accepted where a public key is expected.
        assertNull(NostrCrypto.publicKeyFromInput(NSEC1));
        // A valid checksum is not enough: the data must be 32 bytes and the prefix exactly npub.
        assertNull("31 bytes", NostrCrypto.publicKeyFromInput(Bech32.encode("npub", new byte[31])));
        assertNull("other hrp", NostrCrypto.publicKeyFromInput(Bech32.encode("npub1x", new byte[32])));
        assertArrayEquals(sec1, NostrCrypto.secretKeyFromInput(" " + NSEC1 + " "));
        assertArrayEquals(sec1, NostrCrypto.secretKeyFromInput(SEC1.toUpperCase()));
        assertNull(NostrCrypto.secretKeyFromInput(NPUB1));
        assertNull("zero key", NostrCrypto.secretKeyFromInput(new String(new char[64]).replace('\0', '0')));
        // The assertion message calls this value the curve order; as a secret it must be refused.
        assertNull("curve order", NostrCrypto.secretKeyFromInput("FFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFEBAAEDCE6AF48A03BBFD25E8CD0364141"));
        assertNull("31 bytes", NostrCrypto.secretKeyFromInput(Bech32.encode("nsec", new byte[31])));
        assertNull("other hrp", NostrCrypto.secretKeyFromInput(Bech32.encode("nsec1x", sec1)));
        // A bad checksum throws instead of giving null, unlike the other rejected inputs.
        assertThrows("checksum", IllegalArgumentException.class, () -> NostrCrypto.publicKeyFromInput(NPUB1.replace("r6", "r7")));
    }

    @Test
    public void eventIdAndSignatures() throws Exception {
        List<List<String>> tags = Arrays.asList(Arrays.asList("p", PUB2), Arrays.asList("t", "a\"b\\c"));
        String content = "line one\nline \"two\"\ttab";
        byte[] id = NostrCrypto.computeEventId(PUB1, 1700000000L, 1, new ArrayList<>(tags), content);
        // The id is the SHA-256 of the serialized event; the newline, quotes, tab and backslash in
        // content and tags check that escaping matches the vector.
        assertEquals("2ffdf39e1295e3f73786802470ea74d508b377409c4437761226ad6ade3accfd", HexUtil.toHex(id));
        assertTrue(Secp256k1Holder.api.verify(HexUtil.fromHex("6ac576667e7db48e95b953f25119dd0399689dfa5c7d9106e135ddeeb82119e9"
                + "dc45c12c3a17e871c9996a44844a219684c76a825385f2b1a111678232d58eaf"), id, HexUtil.fromHex(PUB1)));

        JSONObject unsigned = new JSONObject().put("kind", 1).put("created_at", 1700000000L)
                .put("tags", new org.json.JSONArray(tags)).put("content", content);
        // The unsigned JSON has no pubkey; signEvent adds it from the secret along with id and
        // sig.
        SignedEvent signed = NostrCrypto.signEvent(unsigned.toString(), sec1);
        assertEquals(HexUtil.toHex(id), signed.id);
        JSONObject event = new JSONObject(signed.event);
        assertEquals(PUB1, event.getString("pubkey"));
        assertEquals(content, event.getString("content"));
        assertEquals("a\"b\\c", event.getJSONArray("tags").getJSONArray(1).getString(1));
        assertTrue(Secp256k1Holder.api.verify(HexUtil.fromHex(event.getString("sig")), id, HexUtil.fromHex(PUB1)));
        // The same signature must fail against the other public key.
        assertFalse(Secp256k1Holder.api.verify(HexUtil.fromHex(event.getString("sig")), id, HexUtil.fromHex(PUB2)));
    }
}
