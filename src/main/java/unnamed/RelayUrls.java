package unnamed;

/** Relay addresses as the bunker keeps them. */
public final class RelayUrls {
    /** A ws:// or wss:// address, trimmed and without trailing slashes; null for anything else. */
    public static String normalize(String url) {
        String u = url.trim();
        while (u.endsWith("/")) {
            u = u.substring(0, u.length() - 1);
        }
        String lower = u.toLowerCase(java.util.Locale.ROOT);
        boolean ws = lower.startsWith("ws://") || lower.startsWith("wss://");
        return ws && u.length() > lower.indexOf("://") + 3 ? u : null;
    }
}
