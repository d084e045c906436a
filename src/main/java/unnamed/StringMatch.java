package unnamed;

/** StringUtils under the name BunkerManager and NostrSignerUtils call it by. */
public final class StringMatch extends StringUtils {
}
