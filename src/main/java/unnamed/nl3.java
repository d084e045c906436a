package unnamed;

/** Secp256k1Api under the R8 name BunkerBridge uses. */
public class nl3 extends Secp256k1Api {
}
