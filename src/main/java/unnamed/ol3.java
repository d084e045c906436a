package unnamed;

/** Secp256k1Holder under the R8 name BunkerBridge uses (ol3.a). */
public final class ol3 extends Secp256k1Holder {
}
