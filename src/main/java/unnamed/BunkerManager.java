/*
 * Runs a NIP-46 remote signer whose state (enabled flag, global relays, one-time invites and
 * paired sessions) lives in static fields and is saved as JSON. handleEvent takes request events
 * from the shared relay pool, then deduplicates, age-checks, verifies and decrypts them. It then
 * either answers at once, pairs a client through an invite secret, or applies the signing policy
 * and queues requests that need the user, whose answer later goes out through deliver.
 * connectClient pairs the other way, from a link read by parseNostrConnect. init must run first,
 * since notifications and file paths need its context; list changes are made under the singleton's
 * lock, then saved, and watched keys are rebuilt by refreshSubscriptions.
 */
package unnamed;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;

import com.gartanex.kinko.R;

import expo.modules.kinkosigner.BunkerService;
import expo.modules.kinkosigner.SignActivity;

import java.io.File;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import kotlin.Pair;
import kotlin.Unit;
import kotlin.collections.CollectionsKt;
import kotlin.collections.EmptyList;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import okhttp3.WebSocket;

/**
 * All state is held in static fields. The single instance exists so that the synchronized instance
 * methods and the synchronized(this) blocks share one lock guarding invites, clients and relays.
 */
public final class BunkerManager {
    /**
     * Kept by init. Every method that needs it calls Strings.throwUninitialized("app") while it is
     * still null, so init must come before any notification or file access.
     */
    public static Context appContext;

    /**
     * Starting value of relays. setRelays restores it when the caller's list normalizes to
     * nothing.
     */
    public static final List DEFAULT_RELAYS = ArrayUtils.listOf(
        new String[]{"wss://relay.signer.example", "wss://relay.nsec.app", "wss://relay.primal.net"});
    /**
     * Supplies the 8 random bytes that connectClient uses as the id of its acknowledgement.
     */
    public static final SecureRandom random = new SecureRandom();
    public static final BunkerManager instance = new BunkerManager();

    /**
     * A single worker thread, so replies handed over by deliver leave one at a time in submission
     * order.
     */
    public static final ExecutorService executor = Executors.newSingleThreadExecutor();
    /**
     * Holds the event ids handleEvent has already taken, shared across relays so an event arriving
     * from several relays is processed once. Access to it is synchronized on the map itself.
     */
    public static final LruMap seenEvents = new LruMap(512, 0.75f, false, 0);

    /**
     * Persisted flag set by startService. load restores it and reads a missing value as false.
     */
    public static boolean enabled;
    /**
     * Set at the start of load, so init reads the file only once per process, even when the read
     * fails.
     */
    public static boolean loaded;
    /**
     * Global relay URLs advertised in bunker URIs and always subscribed to. load and setRelays
     * replace the list as a whole.
     */
    public static ArrayList relays = new ArrayList<>(DEFAULT_RELAYS);
    /**
     * One-time pairing secrets (BunkerSecret). A secret is removed when a client connects with it.
     */
    public static final ArrayList invites = new ArrayList<>();
    /**
     * Paired sessions (BunkerSession), each tying a client key to a local account key, its relays
     * and whether it speaks NIP-04.
     */
    public static final ArrayList clients = new ArrayList<>();

    /**
     * Null until set outside this class. While it is null, subscriptions, sends and reconnects do
     * nothing, and getRelayStatus returns an empty list.
     */
    public static volatile RelayPool relayPool;

    /**
     * Invoked by notifyListeners and after a new pairing, so observers can re-read the state.
     */
    public static volatile UpdateListener updateListener;

    public static volatile CloseListener closeListener;

    /**
     * Finishes a request the user approved or declined. It builds the NIP-46 reply for the pending
     * request: the signed event for sign_event, the plain result for other methods, or the error
     * text, which is "rejected" when err is also null. It then queues the send and removes the
     * request's notification. Requests without pending data, or whose account no longer exists,
     * get no reply and no cancellation.
     */
    public static void deliver(BunkerRequest req, SignResponse response, String err) {
        try {
            PendingRequest pending = req.pending;
            if (pending != null) {
                Account account = AccountStore.INSTANCE.findByPubkey(pending.accountPubkey);
                if (account != null) {
                    JSONObject reply = (new JSONObject()).put("id", pending.requestId);
                    if (response != null) {
                        reply.put("result", Intrinsics.areEqual(req.method, "sign_event") ? response.event : response.result);
                    } else {
                        String it;
                        if (err != null) {
                            it = err;
                        } else {
                            it = "rejected";
                        }

                        reply.put("error", it);
                    }

                    // The send runs on the single worker thread, not on the caller's thread.
                    executor.execute(new ReplyTask(account, pending, reply, 2));

                    Context ctx = appContext;
                    if (ctx == null) {
                        Strings.throwUninitialized("app");
                        throw null;
                    }
                    // The id matches the one the ASK branch of handleEvent used to post the
                    // notification (request.id.hashCode()), so this clears that exact
                    // notification.
                    ctx.getSystemService(NotificationManager.class).cancel(req.id.hashCode());
                }
            }
        } catch (Throwable thrown) {
            // Checked JSON exceptions escape unchecked through sneakyThrow.
            throw sneakyThrow(thrown);
        }
    }

    /**
     * Resolves bunker.json inside a subdirectory of the app's files directory and creates that
     * directory on every call. The file itself may not exist yet.
     */
    public static File getBunkerFile() {
        Context context = appContext;
        if (context == null) {
            Strings.throwUninitialized("app");
            throw null;
        }
        File dir = new File(context.getFilesDir(), "kinko");
        dir.mkdirs();
        return new File(dir, "bunker.json");
    }

    /** Builds a NIP-46 response carrying either a result or an error and sends it to the client. */
    public static final void sendReply(String id, Account account, String clientPubkey, List relayUrls, boolean nip04,
            String result, String error) throws JSONException {
        // An error wins over a result. A null result with no error is sent as an empty string.
        JSONObject response = new JSONObject().put("id", id);
        if (error != null) {
            response.put("error", error);
        } else {
            response.put("result", result == null ? "" : result);
        }
        sendEncrypted(account, clientPubkey, relayUrls, nip04, response);
    }

    /**
     * Writes the whole state as one JSON object. It holds enabled and relays, the invites with
     * secret, account pubkey, name, policy and createdAt, and the clients with client key, account
     * key, relays and nip04. Every caller holds the instance lock, so the lists cannot change
     * while they are written.
     */
    public static void save() {
        try {
            JSONObject root = (new JSONObject()).put("enabled", enabled).put("relays", new JSONArray(relays));
            JSONArray inviteArr = new JSONArray();
            for (BunkerSecret it : (ArrayList<BunkerSecret>) invites) {
                inviteArr.put((new JSONObject()).put("secret", it.secret).put("pubkey", it.pubkey).put("name", it.name).put("policy", it.policy).put("createdAt", it.createdAt));
            }
            root = root.put("invites", inviteArr);
            JSONArray clientArr = new JSONArray();
            for (BunkerSession session : (ArrayList<BunkerSession>) clients) {
                clientArr.put((new JSONObject()).put("client", session.client).put("pubkey", session.pubkey)
                    .put("relays", new JSONArray(session.relays)).put("nip04", session.nip04));
            }

            root = root.put("clients", clientArr);
            // Write to a temporary file first, then move it over the real one
            File tmp = new File(getBunkerFile().getParentFile(), "bunker.json.tmp");
            String json = root.toString();

            FileUtils.write(tmp, json);
            // Renaming over the old file means a reader of bunker.json sees either the previous
            // content or the complete new content, never a half-written file.
            tmp.renameTo(getBunkerFile());
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    /**
     * Reads bunker.json into the static state; a missing file leaves the defaults. Invites and
     * clients are appended to the current lists, which is why loaded limits this to one run. Any
     * parse error is swallowed and keeps whatever was read before it. For example, if the third
     * invite lacks createdAt, the relays already read stay, the first two invites stay, and no
     * clients are read.
     */
    public static void load() {
        loaded = true;
        File file = getBunkerFile();
        if (file.exists()) {
            try {
                final JSONObject root = new JSONObject(FileUtils.read(file));
                enabled = root.optBoolean("enabled");
                JSONArray relayArr = root.optJSONArray("relays");
                if (relayArr != null) {
                    // Copies the relay strings index by index into a fresh list. A missing relays
                    // key keeps the current list.
                    IndexRange range = ArgChecks.until(0, relayArr.length());
                    ArrayList list = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(range, 10));
                    Iterator iter = range.iterator();

                    while (((IntIter) iter).hasNext) {
                        list.add(relayArr.getString(((IntIter) iter).nextInt()));
                    }

                    relays = new ArrayList<>(list);
                }

                JSONArray invArr = root.optJSONArray("invites");
                if (invArr != null) {
                    int i = 0;

                    for (int count = invArr.length(); i < count; ++i) {
                        JSONObject o = invArr.getJSONObject(i);
                        // getString throws on a missing key, which abandons the rest of the load
                        // through the catch below.
                        invites.add(new BunkerSecret(
                            Objects.requireNonNull(o.getString("secret")),
                            Objects.requireNonNull(o.getString("pubkey")),
                            Objects.requireNonNull(o.getString("name")),
                            Objects.requireNonNull(o.getString("policy")),
                            o.getLong("createdAt"))
                        );
                    }
                }

                JSONArray cliArr = root.optJSONArray("clients");
                if (cliArr != null) {
                    int i = 0;

                    for (int count = cliArr.length(); i < count; ++i) {
                        JSONObject o = cliArr.getJSONObject(i);
                        JSONArray relayList = o.getJSONArray("relays");
                        ArrayList arr = clients;

                        String client = o.getString("client");
                        // getClass() here only serves to fail fast on a null string.
                        client.getClass();
                        String pubkey = o.getString("pubkey");
                        pubkey.getClass();

                        IndexRange range = ArgChecks.until(0, relayList.length());
                        ArrayList urls = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(range, 10));
                        Iterator iter = range.iterator();

                        while (((IntIter) iter).hasNext) {
                            urls.add(relayList.getString(((IntIter) iter).nextInt()));
                        }

                        // A session saved without nip04 reads as false and so uses NIP-44.
                        arr.add(new BunkerSession(client, pubkey, urls, o.optBoolean("nip04")));
                    }
                }
            } catch (Exception ignored) {
            }
        }

    }

    /**
     * Each volatile listener is copied into a local before the null check, so a concurrent clear
     * cannot lead to a call on null. The update listener always runs before the close listener.
     */
    public static void notifyListeners() {
        UpdateListener update = updateListener;
        if (update != null) {
            update.invoke();
        }

        CloseListener close = closeListener;
        if (close != null) {
            close.invoke();
        }

    }

    public static ConnectParams parseNostrConnect(String input) {
        input.getClass();
        String uri = StringUtils.trim(input).toString();
        if (!StringUtils.startsWith(uri, "nostrconnect://", false)) {
            Log2.warn("Not a nostrconnect:// link");
            return null;
        } else {
            // The client key is the text between the scheme and the first '?', cut again at any
            // '/', and handed to publicKeyFromInput to be turned into a key.
            String clientPubkey = NostrCrypto.publicKeyFromInput(StringUtils.substringBefore(
                StringUtils.substringBefore(StringUtils.substringAfter(uri, "nostrconnect://"), '?'), '/'));
            int query = StringUtils.indexOf(uri, '?', 0, 6);
            String empty = "";
            // The query text is parsed as the query of an http URL so Uri can read repeated relay
            // parameters. A link without '?' yields an empty query and therefore no relays.
            Uri parsed = Uri.parse("http://x/?".concat(query == -1 ? "" : uri.substring(query + 1, uri.length())));
            Iterable relayParams = parsed.getQueryParameters("relay");
            ArrayList normalizedRelays = new ArrayList<>();
            for (String relay : (Iterable<String>) relayParams) {
                // Relays that normalize to null are dropped, and duplicates are removed after
                // normalization.
                String normalized = RelayUrls.normalize(relay);
                if (normalized != null) {
                    normalizedRelays.add(normalized);
                }
            }

            List relayUrls = Lists.toList(Lists.distinct(normalizedRelays));
            if (relayUrls.isEmpty()) {
                Log2.warn("The link names no relay");
                return null;
            } else {
                String permParam = parsed.getQueryParameter("perms");
                Iterable permEntries = StringUtils.split(permParam != null ? permParam : empty, new char[]{','});
                ArrayList grants = new ArrayList<>();

                for (String entry : (Iterable<String>) permEntries) {
                    // Each entry has the form method[:level]. An unsupported method or
                    // get_public_key is skipped, and a missing or non-numeric level becomes -1.
                    List parts = StringUtils.split(StringUtils.trim(entry).toString(), new char[]{':'});
                    String method = (String) parts.get(0);
                    Pair grant;
                    if (NostrSignerUtils.supportedMethods.contains(method) && !Intrinsics.areEqual(method, "get_public_key")) {
                        String levelText = (String) Lists.getOrNull(1, parts);
                        Integer parsedLevel;
                        int level;
                        if (levelText != null && (parsedLevel = NumberUtils.toIntOrNull(levelText)) != null) {
                            level = parsedLevel;
                        } else {
                            level = -1;
                        }
                        Integer boxedLevel = level;
                        grant = new Pair<>(method, boxedLevel);
                    } else {
                        grant = null;
                    }
                    if (grant != null) {
                        grants.add(grant);
                    }
                }

                // Identical method and level pairs collapse into one, but the same method with two
                // different levels stays twice.
                List perms = Lists.toList(Lists.distinct(grants));
                return new ConnectParams(clientPubkey, relayUrls, parsed.getQueryParameter("secret"),
                    parsed.getQueryParameter("name"), parsed.getQueryParameter("url"), perms);
            }
        }
    }

    /** Drops every relay socket and connects again; returns null when no relay pool exists. */
    public static Unit reconnectAll() {
        RelayPool pool = relayPool;
        if (pool != null) {
            // The filter is rebuilt first, so the new sockets listen for the current invites and
            // sessions (createBunker reconnects right after adding an invite).
            instance.refreshSubscriptions();
            // Every connection in the pool is cancelled and reconnected, including any that
            // refreshSubscriptions has just created. opened is cleared so the fallback in
            // sendEncrypted does not count the connection as open until it is marked open again.
            for (Object value : pool.connections.values()) {
                RelayConnection conn = (RelayConnection) value;
                WebSocket socket = conn.socket;
                if (socket != null) {
                    // OkHttp's cancel drops the socket at once instead of performing a close
                    // handshake.
                    socket.cancel();
                }
                conn.socket = null;
                conn.opened = false;
                conn.connect();
            }
            notifyListeners();
            // Returning Unit lets callers tell a completed reconnect apart from the null returned
            // when no pool exists.
            return Unit.INSTANCE;
        }
        return null;
    }

    /**
     * Serializes the response and encrypts it to the client with the account's secret key, using
     * NIP-04 or NIP-44 as the flag selects. It wraps the ciphertext in a kind 24133 event tagged
     * with the client key, signs it, and sends it as an EVENT message to those of the client's
     * relays that are in the pool. The event is signed even when no pool exists, but then nothing
     * is sent.
     */
    public static void sendEncrypted(Account account, String clientPubkey, List relayUrls, boolean nip04, JSONObject response) {
        try {
            String plaintext = response.toString();
            plaintext.getClass();

            String content;
            if (nip04) {
                content = NostrCrypto.nip04Encrypt(plaintext, clientPubkey, account.secretKey);
            } else {
                content = NostrCrypto.nip44Encrypt(plaintext, clientPubkey, account.secretKey);
            }

            // The template carries only kind, content and a single p tag. The text sent on the
            // wire is the event returned by signEvent.
            JSONObject tmp = (new JSONObject())
                .put("kind", 24133)
                .put("content", content)
                .put("tags", (new JSONArray()).put((new JSONArray()).put("p").put(clientPubkey)));

            String eventJson = NostrCrypto.signEvent(tmp.toString(), account.secretKey).event;
            RelayPool pool = relayPool;
            if (pool != null) {
                ArrayList normalized = new ArrayList<>();
                Iterator urlIter = relayUrls.iterator();

                while (urlIter.hasNext()) {
                    // Client relay URLs are normalized so they match the keys of pool.connections.
                    // URLs that fail normalization are skipped.
                    String url = RelayUrls.normalize((String) urlIter.next());
                    if (url != null) {
                        normalized.add(url);
                    }
                }

                ArrayList relayConnections = new ArrayList<>();
                for (String url : (ArrayList<String>) normalized) {
                    // Only relays already in the pool are used, and no new connection is opened
                    // here. A connection found here is used whether or not it is open.
                    RelayConnection conn = (RelayConnection) pool.connections.get(url);
                    if (conn != null) {
                        relayConnections.add(conn);
                    }
                }

                // None of the client's relays are connected: fall back to every open relay
                if (relayConnections.isEmpty()) {
                    relayConnections = new ArrayList<>();
                    for (Object conn : pool.connections.values()) {
                        if (((RelayConnection) conn).opened) {
                            relayConnections.add(conn);
                        }
                    }
                }

                Iterator sendIter = relayConnections.iterator();

                while (sendIter.hasNext()) {
                    ((RelayConnection) sendIter.next()).send("[\"EVENT\"," + eventJson + "]", true);
                }
                // Observers are notified after each send so relay statistics can be re-read.
                notifyListeners();
            }
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    /**
     * Snapshots each pooled connection's url, open flag, duration, and sent, event and error
     * counters, then sorts them with the comparator. With no pool the result is an empty list.
     */
    public static List<RelayStatus> getRelayStatus() {
        RelayPool pool = relayPool;
        List sorted;
        if (pool != null) {
            Collection vals = pool.connections.values();
            ArrayList statuses = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(vals, 10));
            for (RelayConnection conn : (Iterable<RelayConnection>) vals) {
                statuses.add(new RelayStatus(conn.url, conn.opened, conn.connectionDuration, conn.sentCount, conn.eventCount, conn.errorCount));
            }
            sorted = Lists.sortedWith(statuses, new FieldComparator(14));
        } else {
            sorted = null;
        }

        return sorted == null ? EmptyList.INSTANCE : sorted;
    }

    /**
     * Runs a linear search under the instance lock for the session that pairs this client key with
     * this account key. Returns null when there is none.
     */
    public final synchronized BunkerSession findClient(String clientPubkey, String accountPubkey) {
        clientPubkey.getClass();
        accountPubkey.getClass();
        Iterator iter = clients.iterator();
        while (iter.hasNext()) {
            BunkerSession session = (BunkerSession) iter.next();

            // The client key is compared with equals and the account key with Intrinsics.areEqual.
            if (session.client.equals(clientPubkey) && Intrinsics.areEqual(session.pubkey, accountPubkey)) {
                return session;
            }
        }

        return null;
    }

    /**
     * Deletes the invites matched against the secret and saves. Subscriptions are not refreshed
     * here, so the account key stays in the filter until the next refreshSubscriptions.
     */
    public final synchronized void revokeInvite(String secret) {
        secret.getClass();
        MutableLists.removeWhere(invites, new KeyPredicate(secret, 2));
        save();
    }

    /**
     * Saves enabled=true only when the flag changes, but starts the background service through
     * ServiceLauncher on every call. It needs init to have set appContext.
     */
    public final void startService() {
        synchronized (this) {
            if (!enabled) {
                enabled = true;
                save();
            }
        }
        int DEFAULT_FLAG = BunkerService.DEFAULT_FLAG;
        Context context = appContext;
        if (context == null) {
            Strings.throwUninitialized("app");
            throw null;
        }
        ServiceLauncher.start(context);
    }

    /**
     * Handles one relay event. Only kind 24133 events are considered. Each one passes
     * deduplication, an age limit, and id and signature checks, and is then decrypted and
     * dispatched by its method. The dispatch branches either reply or queue the request for the
     * user. Failures anywhere, such as bad JSON or failed decryption, escape unchecked through
     * sneakyThrow.
     */
    public final void handleEvent(String relayUrl, JSONObject event) {
        try {
            int kind = event.optInt("kind");
            if (kind == 24133) {
                String id = event.optString("id");
                LruMap seen = seenEvents;
                synchronized (seen) {
                    // The id is recorded before any checks, so an event that fails verification
                    // later is still never processed again under that id.
                    if (seen.containsKey(id)) {
                        return;
                    }
                    seen.put(id, Boolean.TRUE);
                }

                long created = event.optLong("created_at");
                long now = System.currentTimeMillis() / 1000L;
                // Events older than 120 seconds are ignored, while newer or future timestamps
                // pass. Example: with now = 1000, created_at 880 passes and 879 is dropped.
                if (created < now - 120L) {
                    return;
                }

                // Recompute the event id and check the Schnorr signature before trusting the event
                JSONObject copy = new JSONObject(event.toString());
                // Tags are rebuilt as lists of strings because computeEventId takes them in that
                // form. A tag that is not an array throws.
                JSONArray tagArr = copy.getJSONArray("tags");
                IndexRange tagRange = ArgChecks.until(0, tagArr.length());
                ArrayList tags = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(tagRange, 10));
                Iterator tagIter = tagRange.iterator();
                while (((IntIter) tagIter).hasNext) {
                    JSONArray tag = tagArr.getJSONArray(((IntIter) tagIter).nextInt());
                    IndexRange itemRange = ArgChecks.until(0, tag.length());
                    ArrayList items = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(itemRange, 10));
                    Iterator itemIter = itemRange.iterator();
                    while (((IntIter) itemIter).hasNext) {
                        items.add(tag.getString(((IntIter) itemIter).nextInt()));
                    }
                    tags.add(items);
                }
                byte[] hash = NostrCrypto.computeEventId(copy.getString("pubkey"), copy.getLong("created_at"),
                    copy.getInt("kind"), tags, copy.getString("content"));
                boolean valid;
                // The hex of the recomputed id must equal the claimed id before the signature is
                // checked over that hash, with the event's pubkey as the key.
                if (!HexUtil.toHex(hash).equals(copy.getString("id"))) {
                    valid = false;
                } else {
                    Secp256k1Api provider = Secp256k1Holder.api;
                    byte[] sig = HexUtil.fromHex(copy.getString("sig"));
                    byte[] signer = HexUtil.fromHex(copy.getString("pubkey"));
                    valid = provider.curve.verify(sig, hash, signer);
                }
                if (!valid) {
                    return;
                }

                // The last "p" tag names the local account the request is addressed to
                String target = null;
                JSONArray eventTags = event.getJSONArray("tags");
                int tagCount = eventTags.length();
                for (int i = 0; i < tagCount; ++i) {
                    JSONArray tag = eventTags.optJSONArray(i);
                    // Only tags whose first item is "p" count. When there are several, each later
                    // one overwrites the earlier target.
                    if (tag != null && Intrinsics.areEqual(tag.optString(0), "p")) {
                        target = tag.optString(1);
                    }
                }

                if (target == null) {
                    return;
                }
                Account account = AccountStore.INSTANCE.findByPubkey(target);
                if (account == null) {
                    return;
                }
                final String clientPubkey = event.getString("pubkey");
                String payload = event.getString("content");
                // The scheme is detected from the payload: NIP-04 ciphertext carries "?iv=", and
                // anything else is treated as NIP-44. The reply later uses the same scheme.
                boolean useNip04 = StringUtils.contains(payload, "?iv=");
                String decrypted;
                if (useNip04) {
                    decrypted = NostrCrypto.nip04Decrypt(payload, clientPubkey, account.secretKey);
                } else {
                    decrypted = NostrCrypto.nip44Decrypt(payload, clientPubkey, account.secretKey);
                }
                JSONObject req = new JSONObject(decrypted);
                String reqId = req.optString("id");
                String method = req.optString("method");

                JSONArray params = req.optJSONArray("params");
                // A missing params array is treated as an empty one, so optString on it yields
                // defaults instead of throwing.
                if (params == null) {
                    params = new JSONArray();
                }

                final BunkerSession session = this.findClient(clientPubkey, account.pubkey);
                List sessionRelays = session != null ? session.relays : EmptyList.INSTANCE;
                // Replies go to the session's stored relays. For an unknown client, or a session
                // without relays, they go only to the relay this event arrived on.
                List replyRelays = sessionRelays.isEmpty() ? SingletonLists.of(relayUrl) : sessionRelays;
                // Remember which encryption the client uses so replies match it
                if (session != null && session.nip04 != useNip04) {
                    synchronized (this) {
                        // The session list is rewritten through ClientUpdater with the detected
                        // flag and then saved under the lock.
                        clients.replaceAll(new ClientUpdater(session, useNip04));
                        save();
                    }
                }

                switch (method) {
                    // ping needs no session and always answers pong.
                    case "ping":
                        sendReply(reqId, account, clientPubkey, replyRelays, useNip04, "pong", null);
                        return;
                    case "get_public_key":
                        // The account key is revealed only to paired clients; everyone else gets
                        // unauthorized.
                        if (session != null) {
                            sendReply(reqId, account, clientPubkey, replyRelays, useNip04, account.pubkey, null);
                            return;
                        }
                        sendReply(reqId, account, clientPubkey, replyRelays, useNip04, null, "unauthorized");
                        return;
                    // A connect from an already paired client is simply acknowledged. Otherwise
                    // params[1] must be a non-empty secret of an invite issued for this account.
                    case "connect": {
                        if (session != null) {
                            sendReply(reqId, account, clientPubkey, replyRelays, useNip04, "ack", null);
                            return;
                        }
                        String secret = params.optString(1, "");
                        BunkerSecret validInvite = null;
                        synchronized (this) {
                            for (BunkerSecret it : (ArrayList<BunkerSecret>) invites) {
                                if (it.pubkey.equals(account.pubkey) && it.secret.equals(secret) && secret.length() > 0) {
                                    validInvite = it;
                                    break;
                                }
                            }
                        }
                        if (validInvite == null) {
                            sendReply(reqId, account, clientPubkey, replyRelays, useNip04, null, "unauthorized");
                            return;
                        }
                        synchronized (this) {
                            // Removing the invite makes its secret single-use. The new session
                            // listens on the global relays plus the arrival relay, deduplicated,
                            // and keeps the detected encryption.
                            invites.remove(validInvite);
                            clients.add(new BunkerSession(clientPubkey, account.pubkey,
                                Lists.toList(Lists.distinct(Lists.plusElement(relays, relayUrl))), useNip04));
                            save();
                        }

                        AccountStore store = AccountStore.INSTANCE;
                        // An app record is created for the client under the invite's name and
                        // policy, and an approved get_public_key entry is logged with the source
                        // bunker.
                        store.record(store.createRecord("nip46:" + clientPubkey, account.pubkey, validInvite.name, validInvite.policy).id,
                            "get_public_key", -1, "approved", "bunker");
                        // The new session can change the watched keys and relays, so subscriptions
                        // are rebuilt before the ack goes out.
                        this.refreshSubscriptions();
                        UpdateListener listener = updateListener;
                        if (listener != null) {
                            listener.invoke();
                        }

                        Context context = appContext;
                        if (context == null) {
                            Strings.throwUninitialized("app");
                            throw null;
                        }

                        String inviteName = validInvite.name;
                        NotificationManager manager = context.getSystemService(NotificationManager.class);
                        String channelName = context.getString(R.string.kinko_channel_service);
                        // Both channels are created before posting, so the notification has its
                        // channel even if nothing created it earlier.
                        NotificationChannel serviceChannel = new NotificationChannel("kinko_service", channelName, NotificationManager.IMPORTANCE_LOW);
                        serviceChannel.setShowBadge(false);
                        manager.createNotificationChannel(serviceChannel);
                        channelName = context.getString(R.string.kinko_channel_requests);
                        manager.createNotificationChannel(new NotificationChannel("kinko_requests", channelName, NotificationManager.IMPORTANCE_HIGH));
                        Notification built = (new Notification.Builder(context, "kinko_requests")).setSmallIcon(R.drawable.ic_stat_kinko)
                            .setColor(Color.parseColor("#F2B544"))
                            .setContentTitle(context.getString(R.string.kinko_connected_title, new Object[]{inviteName}))
                            .setContentText(context.getString(R.string.kinko_connected_text))
                            .setAutoCancel(true).build();
                        built.getClass();

                        try {
                            // The id is the hash of the invite name, so a later pairing under the
                            // same name replaces this notification. A SecurityException is ignored
                            // so the ack below is still sent.
                            context.getSystemService(NotificationManager.class).notify(inviteName.hashCode(), built);
                        } catch (SecurityException ignored) {
                        }

                        sendReply(reqId, account, clientPubkey, replyRelays, useNip04, "ack", null);
                        return;
                    }
                    case "sign_event":
                    case "nip44_encrypt":
                    case "nip44_decrypt":
                    case "nip04_encrypt":
                    case "nip04_decrypt": {
                        // Signing and encryption methods need a session. The request is built and
                        // then allowed, rejected or queued according to the policy.
                        if (session == null) {
                            sendReply(reqId, account, clientPubkey, replyRelays, useNip04, null, "unauthorized");
                            return;
                        }
                        boolean isSign = method.equals("sign_event");
                        String requestUuid = UUID.randomUUID().toString();
                        String content;
                        // sign_event takes the event JSON in params[0], while the encrypt and
                        // decrypt methods take their text in params[1].
                        if (isSign) {
                            content = params.optString(0);
                        } else {
                            content = params.optString(1);
                        }
                        // Encrypt and decrypt requests name the peer's public key as the first parameter
                        String peer;
                        // For encrypt and decrypt, params[0] is kept as the peer only when it is
                        // exactly 64 characters long. sign_event never has a peer.
                        if (isSign || (peer = params.optString(0)).length() != 64) {
                            peer = null;
                        }
                        String accountPubkey = account.pubkey;
                        String appKey = "nip46:" + clientPubkey;
                        AccountStore store = AccountStore.INSTANCE;
                        // The app name shown to the user comes from the record created at pairing,
                        // falling back to NIP-46 when there is no record or no name.
                        BunkerRecord record = store.findRecord(AccountStore.keyFor("nip46:" + clientPubkey, account.pubkey));
                        String appName;
                        if (record == null || (appName = record.name) == null) {
                            appName = "NIP-46";
                        }
                        // PendingRequest carries what deliver needs to reply later: the client
                        // key, account key, the client's request id, the encryption choice and the
                        // reply relays.
                        PendingRequest pending = new PendingRequest(clientPubkey, account.pubkey, reqId, useNip04, replyRelays);
                        BunkerRequest request = new BunkerRequest(requestUuid, reqId, method, content, peer,
                            accountPubkey, appKey, appName, null, null, "event", "none", null, pending, 16384);

                        String key = AccountStore.keyFor(request.appKey, account.pubkey);
                        // ALLOW performs the operation at once, REJECT rejects it, and ASK queues it
                        // for the user. Any other value ends in Unreachable.fail().
                        switch (NostrSignerUtils.checkPolicy(request)) {
                            case ALLOW:
                                // The operation runs on this thread. Its use is marked and
                                // recorded as auto with a content preview. The reply carries the
                                // signed event for sign_event and the result otherwise.
                                try {
                                    SignResponse resp = NostrSignerUtils.performOperation(request, account);
                                    store.markUsed(key);
                                    store.record(key, request.method, request.kind(), "auto", NostrSignerUtils.getContentPreview(request));
                                    sendReply(reqId, account, clientPubkey, replyRelays, useNip04, isSign ? resp.event : resp.result, null);
                                } catch (Exception ex) {
                                    // A failure is recorded with its message and sent back as the
                                    // error, or as "error" when the message is null.
                                    String message = ex.getMessage();
                                    AccountStore.INSTANCE.record(key, request.method, request.kind(), "error", message == null ? "" : message);
                                    String errMsg = ex.getMessage();
                                    sendReply(reqId, account, clientPubkey, replyRelays, useNip04, null, errMsg == null ? "error" : errMsg);
                                }
                                return;
                            case REJECT:
                                // The policy rejection is logged as auto_rejected before the
                                // client is told "rejected".
                                store.record(key, request.method, request.kind(), "auto_rejected", "");
                                sendReply(reqId, account, clientPubkey, replyRelays, useNip04, null, "rejected");
                                return;
                            case ASK: {
                                // Needs the user's approval: queue it and post a notification
                                SignIntents intents = SignIntents.INSTANCE;
                                // The pending list is made ready before the new request is
                                // appended under the SignIntents lock.
                                intents.ensureLoaded();
                                synchronized (intents) {
                                    SignIntents.pending.add(request);
                                }
                                UpdateListener pendingListener = SignIntents.updateListener;
                                if (pendingListener != null) {
                                    pendingListener.invoke();
                                }
                                Context ctx = appContext;
                                if (ctx == null) {
                                    Strings.throwUninitialized("app");
                                    throw null;
                                }

                                NotificationManager manager = ctx.getSystemService(NotificationManager.class);
                                String channelName = ctx.getString(R.string.kinko_channel_service);
                                NotificationChannel channel = new NotificationChannel("kinko_service", channelName, NotificationManager.IMPORTANCE_LOW);
                                channel.setShowBadge(false);
                                manager.createNotificationChannel(channel);
                                channelName = ctx.getString(R.string.kinko_channel_requests);
                                manager.createNotificationChannel(new NotificationChannel("kinko_requests", channelName, NotificationManager.IMPORTANCE_HIGH));
                                String label;
                                // The label names the operation: decrypt or encrypt for both
                                // NIP-04 and NIP-44, sign together with the event kind, and a
                                // generic label for anything else.
                                switch (request.method) {
                                    case "nip04_decrypt":
                                        label = ctx.getString(R.string.kinko_request_decrypt);
                                        break;
                                    case "nip44_encrypt":
                                        label = ctx.getString(R.string.kinko_request_encrypt);
                                        break;
                                    case "sign_event":
                                        label = ctx.getString(R.string.kinko_request_sign, Integer.valueOf(request.kind()));
                                        break;
                                    case "nip04_encrypt":
                                        label = ctx.getString(R.string.kinko_request_encrypt);
                                        break;
                                    case "nip44_decrypt":
                                        label = ctx.getString(R.string.kinko_request_decrypt);
                                        break;
                                    default:
                                        label = ctx.getString(R.string.kinko_request_other);
                                        break;
                                }
                                Notification.Builder nbuilder = (new Notification.Builder(ctx, "kinko_requests")).setSmallIcon(R.drawable.ic_stat_kinko)
                                    .setColor(Color.parseColor("#F2B544"))
                                    .setContentTitle(ctx.getString(R.string.kinko_request_title, request.appName) + " " + label)
                                    .setContentText(ctx.getString(R.string.kinko_request_tap))
                                    .setCategory(Notification.CATEGORY_MESSAGE).setAutoCancel(true);
                                Intent i = (new Intent(ctx, SignActivity.class)).setAction("expo.modules.kinkosigner.PENDING")
                                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                                i.getClass();
                                // Request code 1 with FLAG_UPDATE_CURRENT means every request
                                // notification shares one PendingIntent, which opens SignActivity
                                // with the PENDING action rather than a specific request.
                                // FLAG_IMMUTABLE is required on recent Android versions.
                                PendingIntent pi = PendingIntent.getActivity(ctx, 1, i, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
                                pi.getClass();
                                Notification notification = nbuilder.setContentIntent(pi).build();
                                notification.getClass();

                                try {
                                    // The notification id is request.id.hashCode(), the same id
                                    // deliver cancels once the user answers.
                                    ctx.getSystemService(NotificationManager.class).notify(request.id.hashCode(), notification);
                                } catch (SecurityException ex) {
                                }

                                return;
                            }
                            default:
                                Unreachable.fail();
                                return;
                        }
                    }
                    default:
                        // Any method not handled above is answered with an error that names the
                        // method.
                        sendReply(reqId, account, clientPubkey, replyRelays, useNip04, null, "unsupported method: " + method);
                        return;
                }
            }
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    /**
     * True when at least one session or unused invite exists.
     */
    public final synchronized boolean hasConnections() {
        return !clients.isEmpty() || !invites.isEmpty();
    }

    /**
     * Keeps the first application context it receives and initializes signer storage on every
     * call. It loads bunker.json only once, under the instance lock.
     */
    public final void init(Context context) {
        Context ctx = appContext;
        if (ctx == null) {
            Context app = context.getApplicationContext();
            app.getClass();
            appContext = app;
        }

        NostrSignerUtils.initStorage(context);
        synchronized (this) {
            if (!loaded) {
                load();
            }
        }
    }

    public final synchronized String buildUri(BunkerSecret invite) {
        return "bunker://" + invite.pubkey + "?"
            + Lists.joinToString(relays, "&", null, null, new ElementTransform(1), 30)
            + "&secret=" + invite.secret;
    }

    /**
     * Pairs a client from a nostrconnect link for the given account. It replaces matching
     * sessions, creates the app record with the requested grants, starts the service, refreshes
     * subscriptions and sends the client an ack. It returns the record id, or null for an
     * unparsable link or an unknown account.
     */
    public final String connectClient(String uri, String accountPubkey, String appName, ArrayList grants) throws JSONException {
        uri.getClass();
        accountPubkey.getClass();
        appName.getClass();

        ConnectParams parsed = parseNostrConnect(uri);
        Account account = AccountStore.INSTANCE.findByPubkey(accountPubkey);
        String host = null;
        // A link that does not parse was logged by parseNostrConnect and pairs nothing.
        if (parsed == null) {
            return null;
        }
        if (account == null) {
            Log2.warn("Unknown account");
            return null;
        } else {
            // Label the app by its name, else by the host of its url
            String name = parsed.name;
            // A blank name counts as missing. The app is then labelled by the host of its url, or
            // NIP-46 when there is no url or no host.
            if (name != null && StringsKt.isBlank(name)) {
                name = null;
            }
            if (name == null) {
                String url = parsed.url;
                if (url != null) {
                    host = Uri.parse(url).getHost();
                }
                name = host == null ? "NIP-46" : host;
            }

            synchronized (this) {
                ArrayList sessions = clients;
                // Existing sessions matched by ClientPredicate are dropped before the new one is
                // added. The new session starts with nip04 false and the link's relays, and
                // handleEvent switches the flag if the client later sends NIP-04.
                MutableLists.removeWhere(sessions, new ClientPredicate(parsed, 0, accountPubkey));
                sessions.add(new BunkerSession(parsed.clientPubkey, accountPubkey, parsed.relays, false));
                save();
            }
            BunkerRecord record = AccountStore.INSTANCE.createRecord("nip46:" + parsed.clientPubkey, accountPubkey, name, appName);
            for (Pair grant : (ArrayList<Pair>) grants) {
                String method = (String) grant.getFirst();
                int level = ((Number) grant.getSecond()).intValue();
                // Each (method, level) grant becomes a permission on the record.
                AccountStore.INSTANCE.setPermission(record.id, method, level, true, 0L);
            }

            AccountStore.INSTANCE.record(record.id, "get_public_key", -1, "approved", "nostrconnect");
            this.startService();
            this.refreshSubscriptions();
            // The ack uses a fresh id of 8 random bytes (16 hex characters) and carries the link's
            // secret when there is one, else ack. It is always NIP-44 encrypted, because nip04 is
            // false.
            byte[] idBytes = new byte[8];
            random.nextBytes(idBytes);

            JSONObject ack = (new JSONObject()).put("id", HexUtil.toHex(idBytes)).put("result", parsed.secret == null ? "ack" : parsed.secret);
            sendEncrypted(account, parsed.clientPubkey, parsed.relays, false, ack);
            return record.id;
        }
    }

    /**
     * Refresh relay subscriptions: open connections to any new relays, close connections
     * to relays no longer needed, and resubscribe the open ones if the filter changed.
     */
    public final void refreshSubscriptions() {
        try {
            RelayPool pool = relayPool;
            if (pool == null) {
                return;
            }
            Set urls;
            Collection pubkeys;
            // The watch set is computed under the lock. Its relays are the global list plus every
            // session's relays, normalized and deduplicated. Its keys are the account keys of the
            // sessions and invites, deduplicated.
            synchronized (this) {
                ArrayList sessionRelays = new ArrayList<>();
                for (BunkerSession session : (ArrayList<BunkerSession>) clients) {
                    MutableLists.addAllTo(sessionRelays, session.relays);
                }

                ArrayList combined = Lists.plus(relays, sessionRelays);
                ArrayList normalized = new ArrayList<>();
                for (String url : (ArrayList<String>) combined) {
                    String clean = RelayUrls.normalize(url);
                    if (clean != null) {
                        normalized.add(clean);
                    }
                }

                urls = Lists.toSet(normalized);
                ArrayList clientKeys = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(clients, 10));
                for (BunkerSession session : (ArrayList<BunkerSession>) clients) {
                    clientKeys.add(session.pubkey);
                }

                ArrayList accountPubkeys = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(invites, 10));
                for (BunkerSecret invite : (ArrayList<BunkerSecret>) invites) {
                    accountPubkeys.add(invite.pubkey);
                }

                pubkeys = Lists.toList(Lists.distinct(Lists.plus(clientKeys, accountPubkeys)));
            }

            JSONObject sub = (new JSONObject()).put("kinds", (new JSONArray()).put(24133));
            // With no clients or invites, listen for requests to every local account
            if (pubkeys.isEmpty()) {
                List accountList = AccountStore.INSTANCE.listAccounts();
                ArrayList allKeys = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(accountList, 10));
                for (Account account : (List<Account>) accountList) {
                    allKeys.add(account.pubkey);
                }
                pubkeys = allKeys;
            }
            String filter = sub.put("#p", new JSONArray(pubkeys))
                .put("since", System.currentTimeMillis() / 1000L - 60L)
                .toString();
            // The filter looks like {"kinds":[24133],"#p":[A,B],"since":now-60}. Because since
            // moves every second, sameFilter is true only when the keys match and the call falls
            // in the same second as the previous one.
            boolean sameFilter = filter.equals(pool.filter);
            pool.filter = filter;

            // Connections to relays outside the set are stopped, closed with code 1000 and removed
            // from the pool.
            for (Object item : pool.connections.entrySet()) {
                Map.Entry mapEntry = (Map.Entry) item;
                String url = (String) mapEntry.getKey();
                RelayConnection conn = (RelayConnection) mapEntry.getValue();
                if (!urls.contains(url)) {
                    conn.stopped = true;
                    conn.opened = false;
                    WebSocket socket = conn.socket;
                    if (socket != null) {
                        socket.close(1000, null);
                    }

                    conn.socket = null;
                    pool.connections.remove(url);
                }
            }

            // A new relay gets a connection that is connected at once. Existing open connections
            // resend the subscription only when the filter changed, and closed ones are left as
            // they are.
            for (String url : (Set<String>) urls) {
                RelayConnection existing = (RelayConnection) pool.connections.get(url);
                if (existing == null) {
                    RelayConnection conn = new RelayConnection(pool, url);
                    pool.connections.put(url, conn);
                    conn.connect();
                    continue;
                }
                if (!sameFilter && existing.opened) {
                    existing.sendRequest();
                }
            }

            notifyListeners();
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    /**
     * Drops the sessions and invites matched by KeyPredicate for this account key, then saves.
     * Subscriptions are not refreshed here.
     */
    public final synchronized void removeAccount(String accountPubkey) {
        accountPubkey.getClass();
        MutableLists.removeWhere(clients, new KeyPredicate(accountPubkey, 0));

        MutableLists.removeWhere(invites, new KeyPredicate(accountPubkey, 1));
        this.save();
    }

    /**
     * Removes the sessions matched by ClientPredicate for this client and account pair, then
     * saves. Nothing is added.
     */
    public final synchronized void addClient(String clientPubkey, String accountPubkey) {
        clientPubkey.getClass();
        accountPubkey.getClass();
        MutableLists.removeWhere(clients, new ClientPredicate(clientPubkey, accountPubkey));
        this.save();
    }

    /**
     * Normalizes, deduplicates and stores the new global relay list under the lock, restoring
     * DEFAULT_RELAYS when nothing valid remains, then saves and refreshes subscriptions. Example:
     * [x, x] where x normalizes gives one entry, while a list whose entries all fail normalization
     * gives the defaults.
     */
    public final synchronized void setRelays(List newRelays) {
        newRelays.getClass();
        ArrayList normalized = new ArrayList<>();
        Iterator iter = newRelays.iterator();
        while (iter.hasNext()) {
            String url = RelayUrls.normalize((String) iter.next());
            if (url != null) {
                normalized.add(url);
            }
        }

        List distinct = Lists.toList(Lists.distinct(normalized));
        ArrayList tmp = new ArrayList<>(distinct);
        relays = tmp.isEmpty() ? Lists.toMutableList(DEFAULT_RELAYS) : tmp;
        save();
        refreshSubscriptions();
    }

    /** Rethrows any throwable without declaring it. */
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
