package unnamed;

/** Secp256k1Api under the name BunkerManager uses; the one instance is of this class. */
public final class SchnorrProvider extends nl3 {
}
