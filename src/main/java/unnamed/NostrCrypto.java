/*
 * Handles Nostr key parsing, event ids and signing, and message encryption and decryption. Text
 * keys are normalized to hex or raw 32-byte secrets, and conversationKey turns a peer key and our
 * secret into a shared secret. The NIP-04 and zap paths use that secret directly as an AES-CBC
 * key, while NIP-44 first extracts a PRK with HMAC and then derives per-message keys from a random
 * nonce. signEvent rebuilds the canonical array that computeEventId hashes, so the emitted tags
 * and content match the signed id.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.regex.Pattern;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.Mac;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import kotlin.Pair;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.Charsets;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class NostrCrypto {
    /**
     * One shared generator supplies every NIP-04 IV, NIP-44 nonce and Schnorr auxiliary
     * randomness.
     */
    public static final SecureRandom random = new SecureRandom();

    public static byte[] computeEventId(String pubKey, long createdAt, int kind, ArrayList tags, String content) throws NoSuchAlgorithmException {
        // Builds the array [0,pubkey,created_at,kind,tags,content] with no spaces, quoting strings
        // through jsonQuote; signEvent serializes tags with the same joinToString call so the id
        // matches its output.
        String json = "[0," + jsonQuote(pubKey) + "," + createdAt + "," + kind + "," +
                Lists.joinToString(tags, ",", "[", "]", new JoinTransform(18), 24) + "," +
                jsonQuote(content) + "]";
        byte[] jsonBytes = json.getBytes(Charsets.UTF_8);
        MessageDigest md = MessageDigest.getInstance("SHA-256");
        byte[] id = md.digest(jsonBytes);
        return id;
    }

    public static byte[] hmacSha256(byte[] key, byte[] data) throws InvalidKeyException, NoSuchAlgorithmException {
        Mac mac = Mac.getInstance("HmacSHA256");
        mac.init(new SecretKeySpec(key, "HmacSHA256"));
        byte[] doFinal = mac.doFinal(data);
        return doFinal;
    }

    public static String nip04Decrypt(String content, String pubKey, byte[] secretKey) throws InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        // Expects "ciphertext?iv=iv" with both halves in Base64; any other part count returns null
        // before any crypto work.
        List elems = StringUtils.split(content, new String[]{"?iv="});
        if (elems.size() != 2) {
            Log2.error("Invalid NIP-04 payload");
            return null;
        }
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        byte[] shared = conversationKey(pubKey, secretKey);
        SecretKeySpec secretKey2 = new SecretKeySpec(shared, "AES");
        IvParameterSpec iv = new IvParameterSpec(Objects.requireNonNull(Base64.getDecoder().decode((String) elems.get(1))));
        // Mode 2 is Cipher.DECRYPT_MODE; the shared secret from conversationKey is used directly
        // as the AES key.
        cipher.init(2, secretKey2, iv);
        byte[] doFinal = cipher.doFinal(Base64.getDecoder().decode((String) elems.get(0)));
        return new String(doFinal, Charsets.UTF_8);
    }

    public static String nip04Encrypt(String plaintext, String pubKey, byte[] secretKey) throws InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        // A fresh 16-byte IV is drawn on each call, so the same plaintext encrypts differently
        // every time.
        byte[] iv = new byte[16];
        random.nextBytes(iv);
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        SecretKeySpec secretKey2 = new SecretKeySpec(conversationKey(pubKey, secretKey), "AES");
        // Mode 1 is Cipher.ENCRYPT_MODE.
        cipher.init(1, secretKey2, new IvParameterSpec(iv));
        byte[] doFinal = cipher.doFinal(plaintext.getBytes(Charsets.UTF_8));
        String strEncodeToString = Base64.getEncoder().encodeToString(doFinal);
        String strEncodeToString2 = Base64.getEncoder().encodeToString(iv);
        return StringFormat.join(strEncodeToString, "?iv=", strEncodeToString2);
    }

    public static String nip44Decrypt(String str, String pubKey, byte[] secretKey) throws IOException, InvalidKeyException, NoSuchAlgorithmException {
        byte[] salt = "nip44-v2".getBytes(Charsets.UTF_8);
        byte[] shared = conversationKey(pubKey, secretKey);
        // The conversation secret is the HMAC message and the fixed "nip44-v2" salt is the key,
        // giving the 32-byte PRK that deriveMessageKeys requires.
        byte[] prk = hmacSha256(salt, shared);
        // An empty string or one starting with '#' is rejected before Base64 decoding.
        if (str.length() <= 0 || str.charAt(0) == '#') {
            Log2.error("Unknown NIP-44 version");
            return null;
        }
        byte[] payload = Base64.getDecoder().decode(str);
        int n = payload.length;
        // The bounds come from the layout: 1 version + 32 nonce + at least 34 padded bytes + 32
        // MAC = 99; the largest padded block is calcPaddedLength(65535) + 2 = 65538, giving at
        // most 65603.
        if (!(99 <= n && n < 65604)) {
            Log2.error("Invalid NIP-44 payload size");
            return null;
        }
        byte version = payload[0];
        if (version != 2) {
            Log2.warn(StringFormat.concat(version, "Unknown NIP-44 version "));
            return null;
        }
        // Splits the payload into the nonce at bytes 1 to 32, the ciphertext in the middle, and
        // the MAC in the last 32 bytes.
        byte[] nonce = ArrayUtil.copyOfRange(payload, 1, 33);
        byte[] ciphertext = ArrayUtil.copyOfRange(payload, 33, payload.length - 32);
        byte[] mac = ArrayUtil.copyOfRange(payload, payload.length - 32, payload.length);
        MessageKeys keys = deriveMessageKeys(prk, nonce);
        byte[] key = (byte[]) keys.chachaKey;
        byte[] iv = (byte[]) keys.chachaNonce;
        byte[] hmacKey = (byte[]) keys.hmacKey;
        byte[] calculatedMac = hmacSha256(hmacKey, ArrayUtil.concat(nonce, ciphertext));
        // The MAC is checked over nonce and ciphertext before anything is decrypted.
        // MessageDigest.isEqual compares all bytes instead of stopping at the first difference.
        if (!MessageDigest.isEqual(mac, calculatedMac)) {
            Log2.error("Invalid MAC");
            return null;
        }
        byte[] padded = HexUtil.chacha20(key, iv, ciphertext);
        // Reads the two-byte big-endian length prefix, e.g. bytes 0x01 0x2C give 300.
        int unpaddedLen = ((padded[0] & 255) << 8) | (padded[1] & 255);
        // The decrypted block must be exactly the padded size that nip44Encrypt would produce for
        // that length; otherwise null is returned.
        if (!(1 <= unpaddedLen && unpaddedLen < 65536) || padded.length != calcPaddedLength(unpaddedLen) + 2) {
            Log2.error("Invalid padding");
            return null;
        }
        return new String(padded, 2, unpaddedLen, Charsets.UTF_8);
    }

    public static String nip44Encrypt(String plaintext, String pubKey, byte[] secretKey) throws IOException, InvalidKeyException, NoSuchAlgorithmException {
        byte[] salt = "nip44-v2".getBytes(Charsets.UTF_8);
        byte[] shared = conversationKey(pubKey, secretKey);
        byte[] prk = hmacSha256(salt, shared);
        byte[] nonce = new byte[32];
        random.nextBytes(nonce);
        // Keys are derived before the plaintext length check, so an out-of-range plaintext still
        // uses a nonce and yields null.
        MessageKeys keys = deriveMessageKeys(prk, nonce);
        byte[] key = (byte[]) keys.chachaKey;
        byte[] iv = (byte[]) keys.chachaNonce;
        byte[] hmacKey = (byte[]) keys.hmacKey;
        byte[] bytes = plaintext.getBytes(Charsets.UTF_8);
        int n = bytes.length;
        if (!(1 <= n && n < 65536)) {
            Log2.error("Plaintext must be 1 to 65535 bytes");
            return null;
        }
        int unpaddedLen = bytes.length;
        int paddedLen = calcPaddedLength(unpaddedLen) + 2;
        // Bytes after the plaintext stay zero because new arrays are zero-filled. For example, 5
        // plaintext bytes give a 34-byte block.
        byte[] padded = new byte[paddedLen];
        // Two-byte big-endian length prefix followed by the plaintext
        padded[0] = (byte) (unpaddedLen >> 8);
        padded[1] = (byte) unpaddedLen;
        System.arraycopy(bytes, 0, padded, 2, bytes.length);
        byte[] ciphertext = HexUtil.chacha20(key, iv, padded);
        // The MAC covers nonce and ciphertext, which is the same input nip44Decrypt checks.
        byte[] mac = hmacSha256(hmacKey, ArrayUtil.concat(nonce, ciphertext));
        // Payload is version byte 2, nonce, ciphertext, MAC; the 5-byte example gives 1 + 32 + 34
        // + 32 = 99 bytes.
        byte[] concat = ArrayUtil.concat(ArrayUtil.concat(ArrayUtil.concat(new byte[]{2}, nonce), ciphertext), mac);
        String strEncodeToString = Base64.getEncoder().encodeToString(concat);
        return strEncodeToString;
    }

    public static MessageKeys deriveMessageKeys(byte[] prk, byte[] nonce) throws IOException, InvalidKeyException, NoSuchAlgorithmException {
        // Both inputs must be 32 bytes; otherwise the method logs and returns null, and callers
        // that read its fields would then fail.
        if (prk.length == 32 && nonce.length == 32) {
            int okmLength = 76;
            ByteArrayOutputStream okmStream = new ByteArrayOutputStream();
            byte[] prevBlock = new byte[0];
            int i = 1;
            // HKDF expand: each block is HMAC(prk, previous block || nonce || counter)
            while (okmStream.size() < okmLength) {
                byte[] inputBytes = ArrayUtil.concat(ArrayUtil.concat(prevBlock, nonce), new byte[]{(byte) i});
                prevBlock = hmacSha256(prk, inputBytes);
                okmStream.write(prevBlock);
                i++;
            }
            byte[] okm = okmStream.toByteArray();
            byte[] okm2 = Arrays.copyOf(okm, okmLength);
            // Truncates to 76 bytes and splits them into slices of 32, 12 and 32 bytes, passed to
            // MessageKeys in that order.
            return new MessageKeys(ArrayUtil.copyOfRange(okm2, 0, 32), ArrayUtil.copyOfRange(okm2, 32, 44), ArrayUtil.copyOfRange(okm2, 44, okmLength));
        }
        Log2.error("Failed requirement.");
        return null;
    }

    public static int calcPaddedLength(int unpaddedLen) {
        // Every length up to 32 pads to 32, so the smallest padded block, with its prefix, is 34
        // bytes.
        if (unpaddedLen <= 32) {
            return 32;
        }
        // Round up to the next power of two, in chunks of 32 or an eighth of that power
        int bits = 32 - Integer.numberOfLeadingZeros(unpaddedLen - 1);
        // bits is the bit length of unpaddedLen - 1. For 33 it is 6, 64 is at most 256 so the step
        // is 32, and the result is 64. For 300 it is 9, 512 gives a step of 64, and the result is
        // 320.
        int step = (1 << bits) <= 256 ? 32 : (1 << bits) / 8;
        return (((unpaddedLen - 1) / step) + 1) * step;
    }

    public static String publicKeyFromInput(String str) {
        String npub = StringUtils.trim(str).toString();
        // The "npub1" prefix is matched ignoring case, and the string is lowercased before Bech32
        // decoding.
        if (StringUtils.startsWith(npub, "npub1", true)) {
            String lowerCase = npub.toLowerCase(Locale.ROOT);
            Pair decoded = Bech32.decode(lowerCase);
            String hrp = (String) decoded.getFirst();
            byte[] data = (byte[]) decoded.getSecond();
            // Both the human-readable part and the 32-byte length must match; any other
            // npub-prefixed input returns null.
            if (Intrinsics.areEqual(hrp, "npub") && data.length == 32) {
                return HexUtil.toHex(data);
            }
            Log2.error("not an npub");
            return null;
        }
        Pattern pattern = Pattern.compile("^[0-9a-fA-F]{64}$");
        // Otherwise the input is accepted only as exactly 64 hex digits and returned lowercased.
        if (pattern.matcher(npub).matches()) {
            String lowerCase2 = npub.toLowerCase(Locale.ROOT);
            return lowerCase2;
        }
        Log2.error("Invalid public key");
        return null;
    }

    public static byte[] secretKeyFromInput(String str) {
        String secret = StringUtils.trim(str).toString();
        byte[] secretKey = null;
        // Accepts a Bech32 "nsec1" string in any case or 64 hex digits; anything else returns
        // null.
        if (StringUtils.startsWith(secret, "nsec1", true)) {
            String lowerCase = secret.toLowerCase(Locale.ROOT);
            Pair decoded = Bech32.decode(lowerCase);
            String hrp = (String) decoded.getFirst();
            secretKey = (byte[]) decoded.getSecond();
            if (!Intrinsics.areEqual(hrp, "nsec")) {
                Log2.error("not an nsec");
                return null;
            }
        } else if (Pattern.compile("^[0-9a-fA-F]{64}$").matcher(secret).matches()) {
            secretKey = HexUtil.fromHex(secret);
        } else {
            Log2.error("Unknown key format");
            return null;
        }
        // Both input forms must pass this length check and the curve's secret-key validity check.
        if (secretKey.length != 32 || !Secp256k1Holder.api.curve.isSecKeyValid(secretKey)) {
            Log2.error("Invalid secret key");
            return null;
        }
        return secretKey;
    }

    public static String decryptZap(String content, String pubKey, byte[] secretKey) throws InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        // Expects two Bech32 strings joined by "_"; only their data halves are used, and their
        // human-readable parts are not checked.
        List parts = StringUtils.split(content, new String[]{"_"});
        if (parts.size() != 2) {
            Log2.error("Invalid private zap");
            return null;
        }
        byte[] ciphertext = (byte[]) Bech32.decode((String) parts.get(0)).getSecond();
        byte[] iv = (byte[]) Bech32.decode((String) parts.get(1)).getSecond();
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        SecretKeySpec secretKey2 = new SecretKeySpec(conversationKey(pubKey, secretKey), "AES");
        // Decrypts with AES-CBC, using the conversation key as in NIP-04; the IV is the decoded
        // second part.
        cipher.init(2, secretKey2, new IvParameterSpec(iv));
        byte[] doFinal = cipher.doFinal(ciphertext);
        return new String(doFinal, Charsets.UTF_8);
    }

    public static String publicKeyFromSecret(byte[] secretKey) {
        byte[] raw = Secp256k1Holder.api.serialize(Secp256k1Holder.api.curve.publicKey(secretKey));
        // Drops the first serialized byte and keeps the next 32, giving a 64-character hex x-only
        // key.
        return HexUtil.toHex(ArrayUtil.copyOfRange(raw, 1, 33));
    }

    /**
     * Produces a quoted JSON string literal, sizing the builder for the unescaped text plus two
     * quotes.
     */
    public static String jsonQuote(String s) {
        StringBuilder sb = new StringBuilder(s.length() + 2);
        sb.append('\"');
        int length = s.length();
        for (int i2 = 0; i2 < length; i2++) {
            char ch = s.charAt(i2);
            switch (ch) {
                case '\t':
                    sb.append("\\t");
                    break;
                case '\n':
                    sb.append("\\n");
                    break;
                case '\f':
                    sb.append("\\f");
                    break;
                case '\r':
                    sb.append("\\r");
                    break;
                case '\"':
                    sb.append("\\\"");
                    break;
                case '\\':
                    sb.append("\\\\");
                    break;
                case '\b':
                    sb.append("\\b");
                    break;
                default:
                    if (Strings.compare(ch, 32) < 0) {
                        sb.append(String.format("\\u%04x", Arrays.copyOf(new Object[]{Integer.valueOf(ch)}, 1)));
                        break;
                    } else {
                        sb.append(ch);
                        break;
                    }
            }
        }
        sb.append('\"');
        return sb.toString();
    }

    public static byte[] conversationKey(String pubKey, byte[] secretKey) {
        // Prefixes byte 2 to the decoded 32-byte x-only key to form a compressed point, runs ECDH,
        // and keeps bytes 1 through 32 of the result.
        byte[] shared = Secp256k1Holder.api.curve.ecdh(ArrayUtil.concat(new byte[]{2}, HexUtil.fromHex(pubKey)), secretKey);
        return ArrayUtil.copyOfRange(shared, 1, 33);
    }

    public static SignedEvent signEvent(String eventJsonStr, byte[] secretKey) throws NoSuchAlgorithmException, JSONException {
        long now = System.currentTimeMillis() / 1000;
        JSONObject jsonObject = new JSONObject(eventJsonStr);
        // Any pubkey in the input JSON is ignored; it is always derived from the secret key.
        String pubKeyHex = publicKeyFromSecret(secretKey);
        // A missing or null created_at uses the current Unix time in seconds. kind is required,
        // and getInt throws if it is absent.
        long createdAt = (!jsonObject.has("created_at") || jsonObject.isNull("created_at")) ? now : jsonObject.getLong("created_at");
        int kind = jsonObject.getInt("kind");
        JSONArray tagsJson = jsonObject.optJSONArray("tags");
        if (tagsJson == null) {
            tagsJson = new JSONArray();
        }
        String content = jsonObject.optString("content", "");
        IndexRange range = ArgChecks.until(0, tagsJson.length());
        ArrayList tags = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(range, 10));
        Iterator it = range.iterator();
        while (true) {
            IntIter indexIterator = (IntIter) it;
            if (!indexIterator.hasNext) {
                break;
            }
            JSONArray tag = tagsJson.getJSONArray(indexIterator.nextInt());
            IndexRange range2 = ArgChecks.until(0, tag.length());
            ArrayList list = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(range2, 10));
            Iterator it2 = range2.iterator();
            while (true) {
                IntIter indexIterator2 = (IntIter) it2;
                if (!indexIterator2.hasNext) {
                    break;
                }
                Object obj = tag.get(indexIterator2.nextInt());
                // JSON null tag entries become empty strings and other values become their
                // toString text, so every tag is a list of strings.
                list.add(Intrinsics.areEqual(obj, JSONObject.NULL) ? "" : obj.toString());
            }
            tags.add(list);
        }
        byte[] eventId = computeEventId(pubKeyHex, createdAt, kind, tags, content);
        byte[] auxRand = new byte[32];
        random.nextBytes(auxRand);
        // Signs the 32-byte event id with a Schnorr signature, using fresh auxiliary randomness
        // from the shared generator.
        byte[] sig = Secp256k1Holder.api.curve.signSchnorr(eventId, secretKey, auxRand);
        String strQuote = jsonQuote(HexUtil.toHex(eventId));
        String strQuote2 = jsonQuote(pubKeyHex);
        String strQuote3 = jsonQuote(HexUtil.toHex(sig));
        StringBuilder sb = new StringBuilder();
        // Writes the fields in a fixed order, reusing the tag serialization and the jsonQuote
        // calls from the id computation.
        sb.append("{\"id\":").append(strQuote).append(",\"pubkey\":").append(strQuote2).append(",\"created_at\":").append(createdAt).append(",\"kind\":").append(kind).append(",\"tags\":").append(Lists.joinToString(tags, ",", "[", "]", new JoinTransform(18), 24)).append(",\"content\":").append(jsonQuote(content)).append(",\"sig\":").append(strQuote3).append('}');
        return new SignedEvent(HexUtil.toHex(eventId), HexUtil.toHex(sig), sb.toString());
    }
}
