package unnamed;

/** Holds the one curve library instance under each name the callers use (ol3.a, Schnorr.provider). */
public class Secp256k1Holder {
    public static final SchnorrProvider api = new SchnorrProvider();
    public static final SchnorrProvider INSTANCE = api;
    public static final SchnorrProvider a = api;
    public static final SchnorrProvider provider = api;
}
