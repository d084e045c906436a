package unnamed;

import fr.acinq.secp256k1.Secp256k1;

/**
 * The curve library (fr.acinq secp256k1). One instance, Secp256k1Holder.api; the callers reach its
 * operations through its field curve, this instance.
 */
public final class Secp256k1Api {
    private static final Secp256k1 lib = Secp256k1.get();
    public final Secp256k1Api curve = this;

    public boolean isSecKeyValid(byte[] secretKey) {
        return lib.secKeyVerify(secretKey);
    }

    /** The uncompressed public point, 65 bytes. */
    public byte[] publicKey(byte[] secretKey) {
        return lib.pubkeyCreate(secretKey);
    }

    /** The compressed form: the parity byte, then the 32-byte x. */
    public byte[] serialize(byte[] publicKey) {
        return lib.pubKeyCompress(publicKey);
    }

    /** The raw point secret * pub (unhashed), uncompressed: bytes 1 to 32 are its x. */
    public byte[] ecdh(byte[] publicKey, byte[] secretKey) {
        return lib.pubKeyTweakMul(publicKey, secretKey);
    }

    public byte[] signSchnorr(byte[] data, byte[] secretKey, byte[] auxRand) {
        return lib.signSchnorr(data, secretKey, auxRand);
    }

    /** BIP-340 check of a 64-byte signature over data by a 32-byte x-only key. */
    public boolean verify(byte[] signature, byte[] data, byte[] xOnlyKey) {
        return lib.verifySchnorr(signature, data, xOnlyKey);
    }
}
