package unnamed;

/** Secp256k1Holder under the name BunkerManager uses (Schnorr.provider). */
public final class Schnorr extends Secp256k1Holder {
}
