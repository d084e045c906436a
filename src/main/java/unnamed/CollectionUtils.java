package unnamed;

/** Lists under the name NostrCrypto and NostrSignerUtils call it by. */
public class CollectionUtils extends Lists {
}
