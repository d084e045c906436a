package unnamed;

import kotlin.text.StringsKt;

/** Relay addresses as the bunker keeps them. */
public final class RelayUrls {
    /** A ws:// or wss:// address, trimmed and without trailing slashes; null for anything else. */
    public static String normalize(String url) {
        String u = StringsKt.trimEnd(url.trim(), '/');
        return u.matches("(?is)wss?://.+") ? u : null;
    }
}
