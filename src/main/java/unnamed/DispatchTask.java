/*
 * A Runnable that carries one relay message onto whatever thread runs it: mode 4 passes an event
 * to BunkerManager's shared instance, and any other mode treats payload as a challenge and sends
 * one signed AUTH event per stored account over that relay's connection.
 */
package unnamed;

import java.security.GeneralSecurityException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/** Mode 4: hand a relay's event to BunkerManager; 5: answer its AUTH challenge (NIP-42) for each account. */
public final class DispatchTask implements Runnable {
    private final String relayUrl;
    private final int mode;
    private final Object payload;

    public DispatchTask(String relayUrl, int mode, Object payload) {
        this.relayUrl = relayUrl;
        this.mode = mode;
        this.payload = payload;
    }

    @Override
    public void run() {
        if (mode == 4) {
            BunkerManager.instance.handleEvent(relayUrl, (JSONObject) payload);
            return;
        }
        RelayPool pool = BunkerManager.relayPool;
        // With no pool, or no entry for this relay, nothing is sent.
        RelayConnection conn = pool == null ? null : pool.connections.get(relayUrl);
        // A link that is not open has dropped the socket the challenge came on.
        if (conn == null || !conn.opened) {
            return;
        }
        try {
            for (Account account : AccountStore.INSTANCE.listAccounts()) {
                JSONObject auth = new JSONObject().put("kind", 22242).put("content", "").put("tags", new JSONArray()
                    .put(new JSONArray().put("relay").put(relayUrl)).put(new JSONArray().put("challenge").put(payload)));
                conn.send("[\"AUTH\"," + NostrCrypto.signEvent(auth.toString(), account.secretKey).event + "]", false);
            }
        } catch (JSONException | GeneralSecurityException e) {
            // JSON and signing failures become an unchecked exception because run cannot throw
            // checked ones; AUTH events already sent for earlier accounts stay sent.
            throw new IllegalStateException(e);
        }
    }
}
