/*
 * Drives the signer module's bunker through its own function table under Robolectric, against one
 * relay shared by every test in the class. Each test first clears the static stores, builds a
 * fresh module with its event names recorded, runs its creation hook and creates a "Main" account.
 * Tests then call module functions through call, start BunkerService by hand from the intent that
 * setBunkerEnabled queued, and talk to it with test clients over the relay. Waiting goes through
 * await, which polls while advancing the main looper, and any started service is destroyed after
 * each test.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import com.facebook.react.bridge.ReactApplicationContext;

import expo.modules.kinkosigner.BunkerReceiver;
import expo.modules.kinkosigner.BunkerService;
import expo.modules.kotlin.AppContext;
import expo.modules.kotlin.modules.ModuleDefinitionBuilder;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

import okhttp3.WebSocket;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;

/** The bunker end to end: the module's functions, BunkerService and NIP-46 clients on a local relay. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class BunkerRelayTest {
    /**
     * Started once for the class and reused by every test; one test stops it and restarts it on
     * the same port, so the link's URL stays valid.
     */
    static BunkerTestRelay relay;
    Application app;
    /**
     * Raw function objects keyed by name, filled in setUp from the module definition and invoked
     * only through call.
     */
    Map<String, ? extends Function1> functions;
    /**
     * Only event names are kept, in a synchronized list, because the module's event callback may
     * add names while the test thread reads them.
     */
    final List<String> events = Collections.synchronizedList(new ArrayList<>());
    /**
     * Set by startService or by the relay-close test, and destroyed in tearDown; stays null in
     * tests that never start the service.
     */
    ServiceController<BunkerService> service;
    /**
     * Public key of the "Main" account that setUp creates, used as the signing account in most
     * tests.
     */
    String account;

    @BeforeClass
    public static void startRelay() throws Exception {
        relay = new BunkerTestRelay();
    }

    @AfterClass
    public static void stopRelay() throws Exception {
        relay.stop();
    }

    @Before
    public void setUp() {
        // The stores keep their state in statics, which outlive each test's application.
        NostrSignerUtils.appContext = null;
        NostrSignerUtils.killSwitch = null;
        AccountStore.appContext = null;
        AccountStore.storageDir = null;
        SignIntents.pending.clear();
        BunkerManager.appContext = null;
        BunkerManager.loaded = false;
        BunkerManager.enabled = false;
        BunkerManager.invites.clear();
        BunkerManager.clients.clear();
        // A fresh copy, so that tests which replace the relays cannot change DEFAULT_RELAYS
        // itself.
        BunkerManager.relays = new ArrayList<>(BunkerManager.DEFAULT_RELAYS);
        app = RuntimeEnvironment.getApplication();
        KinkoSignerModule module = new KinkoSignerModule();
        // The callback receives each emitted event's name and body but stores only the name;
        // returning Unit satisfies the Kotlin function type.
        module.setAppContext(new AppContext(new ReactApplicationContext(app), (name, body) -> {
            events.add(name);
            return Unit.INSTANCE;
        }));
        ModuleDefinitionBuilder definition = module.definition();
        functions = definition.getFunctions();
        // The creation hook runs before any function is called, including the createAccount call
        // on the next line.
        definition.getOnCreate().invoke();
        account = (String) ((Map) call("createAccount", "Main")).get("pubkey");
    }

    @After
    public void tearDown() {
        // Tests that never started the service leave the controller null, so there is nothing to
        // destroy.
        if (service != null) {
            service.destroy();
        }
    }

    @Test
    public void serviceKeepsTheRelaysAndItsNotificationAnswers() throws Exception {
        // Neither an https URL nor a blank entry is accepted, so the next line still finds the
        // default relays.
        call("setBunkerRelays", List.of("https://example.org", "  "));
        assertEquals(BunkerManager.DEFAULT_RELAYS, bunker().get("relays"));
        BunkerService running = startService();
        // startService replaced the relays with the local relay's URL.
        assertEquals(List.of(relay.url()), bunker().get("relays"));
        Map state = bunker();
        assertEquals(true, state.get("enabled"));
        assertEquals(true, state.get("running"));
        assertEquals(false, state.get("killSwitch"));
        // One status entry per relay; with a single relay configured, entry 0 is the local one,
        // connected and with no errors.
        Map status = (Map) ((List) state.get("status")).get(0);
        assertEquals(relay.url(), status.get("url"));
        assertEquals(true, status.get("connected"));
        assertEquals(0, status.get("errors"));
        assertTrue(events.contains("onBunkerChanged"));

        // 4613 is the id the service notification is read under; its title is refreshed on the
        // main looper, which await advances.
        await(() -> title(notification(4613)).equals("1 of 1 relays connected"));
        Notification n = notification(4613);
        assertEquals("Kill switch on", n.actions[1].title.toString());
        // Action 1 toggles the kill switch and returns START_STICKY, so the service keeps running.
        assertEquals(Service.START_STICKY, press(n, 1));
        assertEquals(true, bunker().get("killSwitch"));
        await(() -> title(notification(4613)).equals("Kill switch on: all requests are refused"));
        assertEquals("Kill switch off", notification(4613).actions[1].title.toString());
        press(notification(4613), 1);
        assertEquals(false, bunker().get("killSwitch"));

        // Reconnect, from the module and from the notification, opens a new socket.
        for (int i = 0; i < 2; i++) {
            // Captured each round so the condition can tell the new socket from the old one.
            WebSocket before = link().socket;
            if (i == 0) {
                call("reconnectBunker");
            } else {
                // Uses the notification captured before the kill-switch toggles; its reconnect
                // action (0) still works.
                press(n, 0);
            }
            await(() -> link().opened && link().socket != before);
        }

        // Action 2 turns the bunker off: the service stops itself, returns START_NOT_STICKY and
        // the module reports it disabled.
        assertEquals(Service.START_NOT_STICKY, press(n, 2));
        assertTrue(shadowOf(running).isStoppedBySelf());
        assertEquals(false, bunker().get("enabled"));
    }

    @Test
    public void inviteSessionAndRequestsAnsweredAsPolicyDecides() throws Exception {
        startService();
        // The invite is a bunker URI whose host is the account and whose query carries the relay
        // and a one-time secret.
        Uri invite = Uri.parse((String) call("createBunker", account, "Laptop", "basic"));
        // Waits again so the link is open and its subscription has reached the relay before any
        // client sends.
        linked();
        assertEquals("bunker", invite.getScheme());
        assertEquals(account, invite.getHost());
        assertEquals(relay.url(), invite.getQueryParameter("relay"));
        String secret = invite.getQueryParameter("secret");
        assertEquals(invite.toString(), ((Map) ((List) bunker().get("invites")).get(0)).get("uri"));

        BunkerTestClient client = new BunkerTestClient(relay.url());
        // Requests from an unconnected client, and a connect with the wrong secret, are both
        // refused.
        assertEquals("unauthorized", client.call(account, false, "get_public_key").get("error"));
        assertEquals("unauthorized", client.call(account, false, "connect", account, "wrong").get("error"));
        // The right secret is acknowledged and uses up the invite, so the second client presenting
        // the same secret is refused.
        assertEquals("ack", client.call(account, false, "connect", account, secret).get("result"));
        assertTrue(((List) bunker().get("invites")).isEmpty());
        BunkerTestClient late = new BunkerTestClient(relay.url());
        assertEquals("unauthorized", late.call(account, false, "connect", account, secret).get("error"));

        assertEquals("pong", client.call(account, false, "ping").get("result"));
        assertEquals(account, client.call(account, false, "get_public_key").get("result"));
        JSONObject signed = new JSONObject(client.call(account, false, "sign_event", unsigned(1)).getString("result"));
        assertEquals(account, signed.getString("pubkey"));
        // A 64-byte signature in hex is 128 characters.
        assertEquals(128, signed.getString("sig").length());
        String peer = late.pubkey;
        String sealed = client.call(account, false, "nip44_encrypt", peer, "to peer").getString("result");
        // Decrypting with the peer's own secret key shows the ciphertext was made for the peer's
        // public key.
        assertEquals("to peer", NostrCrypto.nip44Decrypt(sealed, account, late.secret));
        assertEquals("to peer", client.call(account, false, "nip44_decrypt", peer, sealed).getString("result"));
        // The true argument has this exchange use NIP-04; the reply's nip04 flag confirms it.
        JSONObject nip04 = client.call(account, true, "nip04_encrypt", peer, "old style");
        assertTrue(nip04.getBoolean("nip04"));
        assertEquals("old style", client.call(account, true, "nip04_decrypt", peer, nip04.getString("result")).getString("result"));

        // A kind the basic policy does not cover waits for the user, with a notification.
        NotificationManager manager = app.getSystemService(NotificationManager.class);
        // send returns the request id at once; reply(asked) later blocks until the answer comes.
        String asked = client.send(account, false, System.currentTimeMillis() / 1000, "sign_event", unsigned(4242));
        await(() -> pendingId(4242) != null);
        assertTrue(shadowOf(manager).getAllNotifications().stream().anyMatch(x -> title(x).equals("Laptop asks to sign an event of kind 4242")));
        // approve takes a list of pending ids and a map; rejecting the next request returns
        // "rejected" to the client.
        call("approve", List.of(pendingId(4242)), Map.of());
        assertEquals(4242, new JSONObject(client.reply(asked).getString("result")).getInt("kind"));
        String refused = client.send(account, false, System.currentTimeMillis() / 1000, "sign_event", unsigned(4243));
        await(() -> pendingId(4243) != null);
        call("reject", List.of(pendingId(4243)), Map.of());
        assertEquals("rejected", client.reply(refused).get("error"));

        // With the kill switch on, even a kind-1 signature, which the basic policy allowed above,
        // is rejected.
        call("setKillSwitch", true);
        assertEquals("rejected", client.call(account, false, "sign_event", unsigned(1)).get("error"));
        call("setKillSwitch", false);

        // Dropped: a request older than 120 s, a repeated id and a bad signature, fed to the relay link as
        // if relayed (the relay itself filters the first by the subscription's since, and refuses the others).
        long now = System.currentTimeMillis() / 1000;
        // request only builds a signed request event without sending it; now - 121 falls just
        // outside the 120 s window.
        String old = client.request(account, false, now - 121, "old", "ping");
        String once = client.request(account, false, now, "once", "ping");
        JSONObject forged = new JSONObject(client.request(account, false, now, "forged", "ping"));
        String sig = forged.getString("sig");
        // Changing the first hex digit keeps the signature well formed but invalid.
        forged.put("sig", (sig.charAt(0) == '0' ? "1" : "0") + sig.substring(1));
        // once appears twice, so a repeated id is fed to the link along with the old and forged
        // events.
        for (String event : List.of(old, once, once, forged.toString())) {
            link().onMessage(link().socket, "[\"EVENT\",\"kinko\"," + event + "]");
        }
        // Only the first copy of "once" is answered; the next ping proves the link still works,
        // and an empty queue proves the old, repeated and forged requests got no reply.
        assertEquals("pong", client.reply("once").get("result"));
        assertEquals("pong", client.call(account, false, "ping").get("result"));
        assertTrue(client.replies.isEmpty());

        // A new invite makes the relays listen for its account too.
        String other = (String) ((Map) call("createAccount", "Other")).get("pubkey");
        // An empty name is accepted for the invite.
        Uri revoked = Uri.parse((String) call("createBunker", other, "", "basic"));
        assertTrue(BunkerManager.relayPool.filter.contains(other));
        // Invites are deleted by their secret.
        call("deleteBunkerInvite", revoked.getQueryParameter("secret"));
        assertTrue(((List) bunker().get("invites")).isEmpty());
    }

    /**
     * Returns the id of the first pending request that came through the bunker with the given
     * kind, or null, which lets await poll on it.
     */
    String pendingId(int kind) {
        for (Map request : (List<Map>) call("getPending")) {
            // Integer.valueOf compares against the boxed map value, and Boolean.TRUE.equals treats
            // a missing flag as false.
            if (Integer.valueOf(kind).equals(request.get("kind")) && Boolean.TRUE.equals(request.get("bunker"))) {
                return (String) request.get("id");
            }
        }
        return null;
    }

    @Test
    public void nostrConnectLinkPairsAndAcks() throws Exception {
        startService();
        BunkerTestClient client = new BunkerTestClient(relay.url());
        // The relay URL is percent-encoded into the query; perms lists three entries.
        String link = "nostrconnect://" + client.pubkey + "?relay=" + Uri.encode(relay.url())
            + "&secret=s3cr3t&perms=sign_event:1,nip44_encrypt,get_public_key&name=Notes";
        Map parsed = (Map) call("parseNostrConnect", link);
        assertEquals(client.pubkey, parsed.get("client"));
        assertEquals(List.of(relay.url()), parsed.get("relays"));
        assertEquals(true, parsed.get("hasSecret"));
        List permissions = (List) parsed.get("permissions");
        // get_public_key yields no entry; nip44_encrypt, which names no kind, is given -1.
        assertEquals(List.of(Map.of("type", "sign_event", "kind", 1), Map.of("type", "nip44_encrypt", "kind", -1)), permissions);

        String record = (String) call("pairNostrConnect", link, account, "manual", permissions);
        // Pairing answers the client with its secret as the result; poll returns null after 15 s,
        // failing the test on get.
        assertEquals("s3cr3t", client.replies.poll(15, java.util.concurrent.TimeUnit.SECONDS).get("result"));
        // This local app hides the Application field for the rest of the test.
        Map app = (Map) call("getApp", record);
        assertEquals("Notes", app.get("name"));
        assertEquals(List.of(relay.url()), app.get("relays"));
        assertEquals(2, ((List) call("getPermissions", record)).size());
        JSONObject signed = new JSONObject(client.call(account, false, "sign_event", unsigned(1)).getString("result"));
        assertEquals(account, signed.getString("pubkey"));
        // Deleting the app also removes the paired client from the bunker manager.
        call("deleteApp", record);
        assertNull(BunkerManager.instance.findClient(client.pubkey, account));
        // A link that names no relay parses to nothing and pairs nothing.
        assertNull(call("parseNostrConnect", "nostrconnect://" + client.pubkey));
        assertNull(call("pairNostrConnect", "nostrconnect://" + client.pubkey, account, "manual", List.of()));
    }

    @Test
    public void bootStartsTheServiceOnlyWhenEnabledAndConnected() {
        Intent boot = new Intent(Intent.ACTION_BOOT_COMPLETED);
        call("createBunker", account, "Phone", "basic"); // this enables the bunker too
        call("setBunkerEnabled", false);
        // Clears earlier starts so only a start from the receiver can be found.
        shadowOf(app).clearStartedServices();
        // Bunker disabled: boot starts nothing.
        new BunkerReceiver().onReceive(app, boot);
        assertNull(shadowOf(app).getNextStartedService());
        call("setBunkerEnabled", true);
        // Enabled, but with the only invite deleted and nothing paired, boot still starts nothing.
        call("deleteBunkerInvite", ((Map) ((List) bunker().get("invites")).get(0)).get("secret"));
        shadowOf(app).clearStartedServices();
        new BunkerReceiver().onReceive(app, boot);
        assertNull(shadowOf(app).getNextStartedService());
        call("createBunker", account, "Phone", "basic");
        shadowOf(app).clearStartedServices();
        // Enabled and with an invite: boot starts BunkerService.
        new BunkerReceiver().onReceive(app, boot);
        assertEquals(BunkerService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void relayLinkQueuesReconnectsWithBackoffAndCountsRefusals() throws Exception {
        startService();
        RelayConnection link = link();
        Thread.sleep(300); // the relay's AUTH challenge has been answered, and accepted
        assertEquals(0, link.errorCount);
        // A well-formed EVENT with bogus id, key and signature, which the relay refuses, raising
        // errorCount to 1.
        link.send("[\"EVENT\",{\"id\":\"00\",\"pubkey\":\"00\",\"created_at\":0,\"kind\":1,\"tags\":[],\"content\":\"\",\"sig\":\"00\"}]", true);
        await(() -> link.errorCount == 1);

        relay.stop();
        await(() -> !link.opened);
        // sentCount counts every send, even while the link is closed.
        int sent = link.sentCount;
        for (int i = 0; i < 60; i++) {
            link.send("[\"REQ\",\"q" + i + "\",{\"limit\":0}]", true);
        }
        assertEquals(sent + 60, link.sentCount);
        // Of 60 sends made while closed, the queue keeps 50.
        assertEquals(50, link.pendingMessages.size);
        await(() -> link.retryCount == 2); // the first retry, after 1 s, found no relay; the next waits 2 s
        // Restarting on the same port lets the link redial its stored URL.
        relay.start(relay.port);
        await(() -> link.opened && link.pendingMessages.isEmpty()); // opened is set before the queue drains
        // A successful open resets the retry count.
        assertEquals(0, link.retryCount);
    }

    @Test
    public void relayLinkAnswersTheRelaysCloseAndRedials() throws Exception {
        // A relay that closes the first link, as one does when it restarts, and refuses an event on the next.
        Process closing = new ProcessBuilder("node", "-e", "const s = new (require('ws').WebSocketServer)({host: '127.0.0.1', port: 0});"
            + " let n = 0; s.on('listening', () => console.log(s.address().port));"
            + " s.on('connection', w => n++ ? w.send('[\"OK\",\"x\",false]') : w.close(1001));")
            .directory(new File("stubs/relay")).start();
        try {
            // The first line the server prints is its port.
            String url = "ws://127.0.0.1:" + new BufferedReader(new InputStreamReader(closing.getInputStream())).readLine().trim();
            call("setBunkerRelays", List.of(url));
            call("setBunkerEnabled", true);
            // Built from the start intent that setBunkerEnabled queued.
            service = Robolectric.buildService(BunkerService.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
            // An error count of 1 shows the link redialed after the close and counted the refusal
            // on the new connection.
            await(() -> BunkerManager.relayPool.connections.get(url) != null && BunkerManager.relayPool.connections.get(url).errorCount == 1);
        } finally {
            // In finally so the Node process ends even when the wait fails.
            closing.destroy();
        }
    }

    Object call(String function, Object... args) {
        // Arguments go to the function as one list, in order.
        return functions.get(function).invoke(Arrays.asList(args));
    }

    Map bunker() {
        return (Map) call("getBunker");
    }

    /** Runs the main looper (where the service refreshes its notification) until the condition holds. */
    static void await(BooleanSupplier condition) throws InterruptedException {
        // At most 300 rounds, each 50 ms of real time and 1100 ms of looper time, so delayed
        // main-thread work such as notification refreshes gets to run.
        for (int i = 0; i < 300 && !condition.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        }
        // Checked once more so a timeout fails the test.
        assertTrue(condition.getAsBoolean());
    }

    /** What setBunkerEnabled(true) asked Android for: BunkerService, started here, linked to the relay. */
    BunkerService startService() throws InterruptedException {
        call("setBunkerRelays", List.of(relay.url()));
        call("setBunkerEnabled", true);
        // Takes the intent setBunkerEnabled queued, which also keeps it from being found again.
        Intent intent = shadowOf(app).getNextStartedService();
        assertEquals(BunkerService.class.getName(), intent.getComponent().getClassName());
        // Flags 0 and start id 1; press later uses start id 2.
        service = Robolectric.buildService(BunkerService.class, intent).create().startCommand(0, 1);
        linked();
        return service.get();
    }

    /** Waits for the relay link to open and, a moment later, for its subscription to reach the relay. */
    void linked() throws InterruptedException {
        await(() -> link() != null && link().opened);
        // Nothing signals that the subscription arrived, so a fixed pause follows the open.
        Thread.sleep(200);
    }

    RelayConnection link() {
        RelayPool pool = BunkerManager.relayPool;
        // Null until the service has created the pool or before the relay's link exists.
        return pool == null ? null : pool.connections.get(relay.url());
    }

    Notification notification(int id) {
        return shadowOf(app.getSystemService(NotificationManager.class)).getNotification(id);
    }

    static String title(Notification n) {
        // String.valueOf turns a missing title into "null", so callers' equals never meets a null.
        return String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TITLE));
    }

    /** Presses a button of the service notification. */
    int press(Notification n, int action) {
        // Sends the button's saved intent straight to onStartCommand and returns what the service
        // answered.
        return service.get().onStartCommand(shadowOf(n.actions[action].actionIntent).getSavedIntent(), 0, 2);
    }

    static String unsigned(int kind) throws Exception {
        // Only kind, content, tags and a created_at in seconds; the signer adds the rest.
        return new JSONObject().put("kind", kind).put("content", "hi").put("tags", new JSONArray())
            .put("created_at", System.currentTimeMillis() / 1000).toString();
    }
}
