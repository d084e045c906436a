package unnamed;

/** HexUtil under the name BunkerBridge calls it by. */
public final class Hex extends HexUtil {
}
