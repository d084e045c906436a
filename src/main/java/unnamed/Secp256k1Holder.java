package unnamed;

/** Holds the one curve library instance. */
public final class Secp256k1Holder {
    public static final Secp256k1Api api = new Secp256k1Api();
}
