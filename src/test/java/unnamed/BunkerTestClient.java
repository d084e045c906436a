/*
 * Drives a signer through a relay the way a remote-signing app does. The constructor makes a
 * random key, opens a WebSocket and subscribes to kind-24133 events tagged for that key, then
 * waits up to ten seconds for the relay's EOSE. send encrypts and signs a request through request
 * and pushes it as an EVENT. onMessage, running on the socket's listener thread, decrypts each
 * event addressed to this key into the replies queue. reply takes from that queue in arrival
 * order, so a test must read replies in the order the signer answers, and call joins send and
 * reply for one round trip.
 */
package unnamed;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;
import org.json.JSONArray;
import org.json.JSONObject;

/** A NIP-46 client as apps run one: its own key, kind-24133 requests and replies over a relay. */
final class BunkerTestClient extends WebSocketListener {
    final byte[] secret = new byte[32];
    final String pubkey;
    final LinkedBlockingQueue<JSONObject> replies = new LinkedBlockingQueue<>();
    final WebSocket socket;
    private final CountDownLatch subscribed = new CountDownLatch(1);
    private int nextId;

    BunkerTestClient(String relayUrl) {
        // The key is made before the socket opens because its public half goes into the
        // subscription filter sent next.
        NostrCrypto.random.nextBytes(secret);
        pubkey = NostrCrypto.publicKeyFromSecret(secret);
        socket = new OkHttpClient().newWebSocket(new Request.Builder().url(relayUrl).build(), this);
        // The subscription id is the fixed "c", and the "#p" filter limits delivery to events
        // tagging this client's public key.
        socket.send("[\"REQ\",\"c\",{\"kinds\":[24133],\"#p\":[\"" + pubkey + "\"]}]");
        try {
            // The await result is not checked, so after ten seconds without EOSE the constructor
            // returns anyway.
            subscribed.await(10, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Replies to this client; the relay also forwards events tagged for others. */
    @Override
    public void onMessage(WebSocket ws, String text) {
        try {
            JSONArray message = new JSONArray(text);
            if (message.getString(0).equals("EOSE")) {
                subscribed.countDown();
            }
            // EOSE and other messages without a third element give null here; the "EVENT" test
            // below is evaluated first, so event is never dereferenced for them.
            JSONObject event = message.optJSONObject(2);
            // Only the first tag's value is compared, so an event whose p tag is not first is
            // dropped.
            if (!message.getString(0).equals("EVENT") || !event.getJSONArray("tags").getJSONArray(0).getString(1).equals(pubkey)) {
                return;
            }
            String content = event.getString("content");
            // The scheme is chosen by the content: NIP-04 ciphertext carries "?iv=", and anything
            // else is treated as NIP-44. The flag is stored in the reply so a test can check the
            // signer answered in the scheme it was asked in.
            boolean nip04 = content.contains("?iv=");
            String plain = nip04 ? NostrCrypto.nip04Decrypt(content, event.getString("pubkey"), secret)
                : NostrCrypto.nip44Decrypt(content, event.getString("pubkey"), secret);
            replies.add(new JSONObject(plain).put("nip04", nip04));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** A signed request event for the signer, created at the given second. */
    String request(String signer, boolean nip04, long createdAt, String id, String method, Object... params) throws Exception {
        // The params keep their order, so send(signer, false, t, "sign_event", json) gives
        // {"id":"r0","method":"sign_event","params":[json]}.
        String body = new JSONObject().put("id", id).put("method", method).put("params", new JSONArray(params)).toString();
        String content = nip04 ? NostrCrypto.nip04Encrypt(body, signer, secret) : NostrCrypto.nip44Encrypt(body, signer, secret);
        // A single p tag names the signer; signEvent adds the client's pubkey, id and signature,
        // and .event is the full signed JSON.
        return NostrCrypto.signEvent(new JSONObject().put("kind", 24133).put("created_at", createdAt).put("content", content)
            .put("tags", new JSONArray().put(new JSONArray().put("p").put(signer))).toString(), secret).event;
    }

    /** Sends a request through the relay and returns its id. */
    String send(String signer, boolean nip04, long createdAt, String method, Object... params) throws Exception {
        // Ids run r0, r1, … per client; the counter is unsynchronized, so requests are sent from
        // one thread.
        String id = "r" + nextId++;
        socket.send("[\"EVENT\"," + request(signer, nip04, createdAt, id, method, params) + "]");
        return id;
    }

    /** The next reply, which must answer the given request. */
    JSONObject reply(String id) throws InterruptedException {
        // Waits up to 15 seconds; a timeout gives null, which fails the assertion just like a
        // reply to another id.
        JSONObject reply = replies.poll(15, TimeUnit.SECONDS);
        if (reply == null || !reply.optString("id").equals(id)) {
            throw new AssertionError("expected the reply to " + id + ", got " + reply);
        }
        return reply;
    }

    /** A NIP-44 (or NIP-04) request sent now, and its reply. */
    JSONObject call(String signer, boolean nip04, String method, Object... params) throws Exception {
        // created_at is the current Unix time in seconds.
        return reply(send(signer, nip04, System.currentTimeMillis() / 1000, method, params));
    }

    void close() {
        socket.cancel();
    }
}
