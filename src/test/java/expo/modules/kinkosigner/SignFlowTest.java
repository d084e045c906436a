/*
 * Runs the NIP-55 signer end to end under Robolectric. Intents are sent to SignActivity as a
 * calling app or a browser would send them, queries go to SignerProvider, and the JS module's
 * functions (getPending, approve, reject) are called by name from the module's definition. setUp
 * rebuilds the static stores for each test, creates two accounts with fixed secret keys and runs
 * the module's onCreate. The tests then connect an app record with a policy, send requests, and
 * check whether each was signed at once, refused or left for the user. They also check the result
 * intent, callback, clipboard, activity log entry or permission rule that followed.
 */
package expo.modules.kinkosigner;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ClipboardManager;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.util.Base64;

import com.facebook.react.bridge.ReactApplicationContext;

import expo.modules.kotlin.AppContext;
import expo.modules.kotlin.modules.ModuleDefinitionBuilder;

import fr.acinq.secp256k1.Secp256k1;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;
import java.util.zip.GZIPInputStream;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import kotlin.Unit;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import unnamed.Account;
import unnamed.AccountStore;
import unnamed.Bech32;
import unnamed.BunkerRequest;
import unnamed.HexUtil;
import unnamed.KinkoSignerModule;
import unnamed.NostrCrypto;
import unnamed.NostrSignerUtils;
import unnamed.PendingRequest;
import unnamed.PermissionRule;
import unnamed.SignIntents;

/** NIP-55 requests as another app sends them: intents to SignActivity and queries to SignerProvider. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SignFlowTest {
    /**
     * Serves as both the calling package of the requests and the app key of the records that
     * connect creates, so a request from APP matches those records.
     */
    static final String APP = "com.example.client";
    Application app;
    Account alice;
    /**
     * A second account, used for get_public_key approvals and as the other party in the encryption
     * tests.
     */
    Account bob;
    ModuleDefinitionBuilder js;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // The stores are static and outlive a test's files.
        NostrSignerUtils.appContext = null;
        // The kill switch is reset along with the app context, so initStorage below starts from
        // nothing.
        NostrSignerUtils.killSwitch = null;
        AccountStore.storageDir = null;
        // Leftover pending requests or results from an earlier test would keep an activity open or
        // be handed to the wrong activity, so the queues and the activity reference are cleared.
        SignIntents.pending.clear();
        SignIntents.results.clear();
        SignIntents.activityRef = null;
        // Storage is set up again only after the static fields are nulled, so it points at this
        // test's application.
        NostrSignerUtils.initStorage(app);
        // The secret keys are 32 bytes of 0x01 and 0x02, so both accounts have fixed keys that are
        // the same in every run.
        alice = AccountStore.INSTANCE.createAccount("alice", HexUtil.fromHex("01".repeat(32)));
        bob = AccountStore.INSTANCE.createAccount("bob", HexUtil.fromHex("02".repeat(32)));
        KinkoSignerModule module = new KinkoSignerModule();
        // The event sink returns Unit and drops every event, because the tests read state through
        // the module's functions.
        module.setAppContext(new AppContext(new ReactApplicationContext(app), (name, body) -> Unit.INSTANCE));
        js = module.definition();
        // onCreate has to run before any function is called, as it would when JS loads the module.
        js.getOnCreate().invoke();
    }

    Object call(String function, Object... args) {
        // Looks up a module function by name and passes the arguments as one list, as the JS
        // bridge does.
        return js.getFunctions().get(function).invoke(Arrays.asList(args));
    }

    Map<String, Object> pending(int i) {
        // The i-th pending request as the map JS would receive, with keys such as id, kind, appKey
        // and account.
        return (Map<String, Object>) ((List) call("getPending")).get(i);
    }

    /**
     * Sets the calling package before create(), so SignActivity can already see who called when
     * onCreate runs; a null caller stands for a browser or any other sender without a calling
     * package.
     */
    ActivityController<SignActivity> send(String caller, Intent intent) {
        ActivityController<SignActivity> controller = Robolectric.buildActivity(SignActivity.class, intent);
        shadowOf(controller.get()).setCallingPackage(caller);
        return controller.create();
    }

    static Intent request(String type, String content, String... extras) {
        // The content goes in the nostrsigner: URI, and extras come in key/value pairs; an odd
        // number of extras goes past the end of the array and throws.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("nostrsigner:" + content)).putExtra("type", type);
        for (int i = 0; i < extras.length; i += 2) intent.putExtra(extras[i], extras[i + 1]);
        return intent;
    }

    /** A browser's request: the page is the referrer, the parameters are in the query. */
    static Intent web(String query) {
        // The event is URI-encoded into the data, but the query is appended raw, so callers pass
        // it starting with "&" (or "" for none).
        return new Intent(Intent.ACTION_VIEW, Uri.parse("nostrsigner:" + Uri.encode(event(1)) + "?type=sign_event" + query))
                .putExtra(Intent.EXTRA_REFERRER, Uri.parse("https://web.example/"));
    }

    static String event(int kind) {
        // created_at, tags and content are fixed, so assertSignedByAlice can recompute the id from
        // the kind alone.
        return "{\"kind\":" + kind + ",\"created_at\":1700000000,\"tags\":[],\"content\":\"hi\"}";
    }

    static Intent result(ActivityController<SignActivity> controller, int code) {
        // Any answered request finishes the activity, so checking that first keeps a still-waiting
        // activity from passing as an answer.
        assertTrue(controller.get().isFinishing());
        assertEquals(code, shadowOf(controller.get()).getResultCode());
        return shadowOf(controller.get()).getResultIntent();
    }

    String resultOf(String type, String content, String... extras) {
        // A shortcut for requests from APP that must succeed at once, giving back only the result
        // extra.
        return result(send(APP, request(type, content, extras)), Activity.RESULT_OK).getStringExtra("result");
    }

    /** The event is alice's, its id its hash, its sig a valid Schnorr signature. */
    void assertSignedByAlice(String json, int kind) throws Exception {
        JSONObject event = new JSONObject(json);
        assertEquals(alice.pubkey, event.getString("pubkey"));
        assertEquals(kind, event.getInt("kind"));
        byte[] id = HexUtil.fromHex(event.getString("id"));
        // The id must equal the hash of alice's pubkey with created_at 1700000000, the kind, no
        // tags and "hi"; an event built by anything other than event(kind) fails here.
        assertArrayEquals(NostrCrypto.computeEventId(alice.pubkey, 1700000000, kind, new ArrayList(), "hi"), id);
        // The signature is checked against alice's x-only pubkey, which is the same hex that
        // appears in the event.
        assertTrue(Secp256k1.Companion.verifySchnorr(HexUtil.fromHex(event.getString("sig")), id, HexUtil.fromHex(alice.pubkey)));
    }

    String connect(String policy) {
        // Returns the record id, which setPermission and listPermissions use to find the record.
        return AccountStore.INSTANCE.createRecord(APP, alice.pubkey, "Client", policy).id;
    }
    @Test
    public void getPublicKeyApprovedWithGrants() {
        // The requested permissions travel as a JSON string extra.
        ActivityController<SignActivity> asked = send(APP, request("get_public_key", "", "permissions", "[{\"type\":\"sign_event\",\"kind\":1}]"));
        Map<String, Object> req = pending(0);
        // The JSON is parsed into a list of maps, so JS sees each permission's kind as a number.
        assertEquals(List.of(Map.of("type", "sign_event", "kind", 1)), req.get("permissions"));
        // Approving with account, policy and grants picks bob over the record-less default and
        // stores the grants.
        call("approve", List.of(req.get("id")), Map.of("account", bob.pubkey, "policy", "basic", "grants", req.get("permissions")));
        assertEquals(bob.pubkey, result(asked, Activity.RESULT_OK).getStringExtra("result"));
        // Approval creates the record under the key for APP and bob, with the chosen policy and
        // the granted kind 1 as an allow rule.
        String record = AccountStore.keyFor(APP, bob.pubkey);
        assertEquals("basic", AccountStore.INSTANCE.findRecord(record).policy);
        PermissionRule grant = AccountStore.INSTANCE.listPermissions(record).get(0);
        assertEquals(1, grant.kind);
        assertTrue(grant.allow);
    }

    @Test
    public void signEventByPolicy() throws Exception {
        String record = connect("basic");
        // until 0 never expires, so this deny rule for kind 3 holds for the whole test.
        AccountStore.INSTANCE.setPermission(record, "sign_event", 3, false, 0);
        // Kind 1 is on the basic allowlist: signed at once and logged "auto".
        Intent signed = result(send(APP, request("sign_event", event(1), "id", "abc")), Activity.RESULT_OK);
        assertSignedByAlice(signed.getStringExtra("event"), 1);
        assertEquals("abc", signed.getStringExtra("id"));
        // For sign_event, the result extra is the signature, the same as the event's sig field.
        assertEquals(new JSONObject(signed.getStringExtra("event")).getString("sig"), signed.getStringExtra("result"));
        // The one request so far is logged as signed automatically.
        assertEquals("auto", AccountStore.activityEntries().get(0).result);
        // A rule refuses kind 3 at once.
        Intent refused = result(send(APP, request("sign_event", event(3))), Activity.RESULT_CANCELED);
        assertTrue(refused.getBooleanExtra("rejected", false));
        // The refused request carried no id, so none is echoed back.
        assertFalse(refused.hasExtra("id"));
        // Kind 30023 waits for the user.
        ActivityController<SignActivity> asked = send(APP, request("sign_event", event(30023), "id", "req-3"));
        // Kind 30023 is neither allowed by basic nor covered by a rule, so it is the one request
        // now pending.
        Map<String, Object> req = pending(0);
        assertEquals(30023, req.get("kind"));
        assertEquals(APP, req.get("appKey"));
        assertEquals(alice.pubkey, req.get("account"));
        assertEquals(true, req.get("connected"));
        // The activity stays open while its request waits for the user.
        assertFalse(asked.get().isFinishing());
        // An empty options map approves just this once, with no rule stored.
        call("approve", List.of(req.get("id")), Map.of());
        Intent approved = result(asked, Activity.RESULT_OK);
        assertSignedByAlice(approved.getStringExtra("event"), 30023);
        assertEquals("req-3", approved.getStringExtra("id"));
        // An app that puts APP's name in its intent as the referrer is not APP: it waits for the user.
        send(null, request("sign_event", event(1)).putExtra(Intent.EXTRA_REFERRER, Uri.parse("android-app://" + APP)));
        // With no calling package, a referrer alone gives the app key web:unknown, which matches
        // none of APP's records, so the request waits.
        assertEquals("web:unknown", pending(0).get("appKey"));
    }

    @Test
    public void encryptsDecryptsAndOpensPrivateZaps() throws Exception {
        // Both accounts get a basic record for APP, so requests from either side pass without
        // asking the user.
        connect("basic");
        AccountStore.INSTANCE.createRecord(APP, bob.pubkey, "Client", "basic");
        for (String nip : new String[] {"nip04", "nip44"}) {
            // Round trip for each NIP: alice encrypts for bob, and bob decrypts with alice as the
            // peer, which must give back "hello".
            String sealed = resultOf(nip + "_encrypt", "hello", "current_user", alice.pubkey, "pubkey", bob.pubkey);
            assertEquals("hello", resultOf(nip + "_decrypt", sealed, "current_user", bob.pubkey, "pubkey", alice.pubkey));
        }
        // What is not NIP-04 does not decrypt: refused, not answered with no text.
        Intent failed = result(send(APP, request("nip04_decrypt", "hello", "current_user", bob.pubkey, "pubkey", alice.pubkey)), Activity.RESULT_CANCELED);
        assertTrue(failed.getBooleanExtra("rejected", false));
        // A private zap from bob to alice: the anon tag holds the note, AES-CBC under their shared key.
        byte[] iv = new byte[16];
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        // The AES key is the shared secret from alice's pubkey and bob's secret key, the key the
        // signer must derive from alice's side.
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(NostrCrypto.conversationKey(alice.pubkey, bob.secretKey), "AES"), new IvParameterSpec(iv));
        // The anon tag is the bech32 "pzap" ciphertext and the bech32 "iv" value, joined by "_".
        String anon = Bech32.encode("pzap", cipher.doFinal("thanks".getBytes())) + "_" + Bech32.encode("iv", iv);
        String zap = "{\"kind\":9734,\"pubkey\":\"" + bob.pubkey + "\",\"created_at\":1,\"content\":\"\",\"tags\":[[\"p\",\""
                + alice.pubkey + "\"],[\"anon\",\"" + anon + "\"]]}";
        // As current_user, alice recovers bob's note from the kind 9734 zap request.
        assertEquals("thanks", resultOf("decrypt_zap_event", zap, "current_user", alice.pubkey));
    }

    @Test
    public void deliversBatchCallbackAndClipboard() throws Exception {
        // A manual policy makes every request wait for the user.
        connect("manual");
        // Two requests answered at once come back as one "results" batch.
        ActivityController<SignActivity> asked = send(APP, request("sign_event", event(1), "id", "req-5"));
        // The second request comes to the same activity through newIntent, so both are answered in
        // a single result.
        asked.newIntent(request("sign_event", event(7)));
        // Both ids are approved in one call, so the activity finishes once, with a batch.
        call("approve", List.of(pending(0).get("id"), pending(1).get("id")), Map.of());
        JSONArray batch = new JSONArray(result(asked, Activity.RESULT_OK).getStringExtra("results"));
        assertEquals(2, batch.length());
        assertSignedByAlice(batch.getJSONObject(1).getString("event"), 7);
        // Batch entries follow the order of the requests: the first echoes req-5, and the second
        // had no id and has none.
        assertEquals("req-5", batch.getJSONObject(0).getString("id"));
        assertFalse(batch.getJSONObject(1).has("id"));
        // A web request opens its callback with the event, gzip'd as "Signer1...".
        AccountStore.INSTANCE.createRecord("web:web.example", alice.pubkey, "Web", "manual");
        AccountStore.INSTANCE.createRecord("web:unknown", alice.pubkey, "Web", "manual");
        // returnType=event asks for the whole event, compressionType=gzip compresses it, and the
        // callback URL ends in "e=", where the payload is appended.
        ActivityController<SignActivity> fromWeb = send(null, web("&returnType=event&compressionType=gzip&callbackUrl=https://web.example/cb?e="));
        call("approve", List.of(pending(0).get("id")), Map.of());
        // The answer is sent by starting an activity for the callback URL, not through a result
        // intent.
        String opened = shadowOf(fromWeb.get()).getNextStartedActivity().getDataString();
        assertTrue(opened.startsWith("https://web.example/cb?e=Signer1"));
        byte[] gzipped = Base64.decode(Uri.decode(opened.substring(25)).substring(7), Base64.DEFAULT);
        assertSignedByAlice(new String(new GZIPInputStream(new ByteArrayInputStream(gzipped)).readAllBytes()), 1);
        // Without a callback the signature goes to the clipboard.
        ActivityController<SignActivity> noCallback = send(null, web(""));
        call("approve", List.of(pending(0).get("id")), Map.of());
        assertTrue(noCallback.get().isFinishing());
        String clip = app.getSystemService(ClipboardManager.class).getPrimaryClip().getItemAt(0).getText().toString();
        // The clipboard holds the hex of a 64-byte Schnorr signature, so it is 128 characters
        // long.
        assertEquals(128, clip.length());
    }

    @Test
    public void refusals() {
        String record = connect("manual");
        ActivityController<SignActivity> asked = send(APP, request("sign_event", event(1), "id", "req-4"));
        // remember "always" with until 0.0 (JS numbers arrive as doubles) stores a deny rule that
        // never expires.
        call("reject", List.of(pending(0).get("id")), Map.of("remember", "always", "until", 0.0));
        Intent rejected = result(asked, Activity.RESULT_CANCELED);
        assertTrue(rejected.getBooleanExtra("rejected", false));
        // A refusal still echoes the request's id, so the caller can match it.
        assertEquals("req-4", rejected.getStringExtra("id"));
        PermissionRule deny = AccountStore.INSTANCE.listPermissions(record).get(0);
        // The rule is for the refused request's kind 1 and refuses.
        assertEquals(1, deny.kind);
        assertFalse(deny.allow);
        // Back refuses what is pending.
        ActivityController<SignActivity> back = send(APP, request("sign_event", event(7)));
        // Back refuses every pending request of the activity, and the activity finishes as
        // canceled.
        back.get().onBackPressed();
        assertTrue(result(back, Activity.RESULT_CANCELED).getBooleanExtra("rejected", false));
        assertTrue(SignIntents.pending().isEmpty());
        // The PENDING action with nothing pending closes.
        assertTrue(send(null, new Intent("expo.modules.kinkosigner.PENDING")).get().isFinishing());
    }

    @Test
    public void rememberedApprovalFailuresAndLeftovers() {
        String record = connect("manual");
        // A remembered approval becomes a rule with its until, which answers the next request at once.
        ActivityController<SignActivity> asked = send(APP, request("sign_event", event(7)));
        // One minute ahead, so the rule is still live for the next request.
        long until = System.currentTimeMillis() + 60_000;
        // remember "kind" stores an allow rule for this method and kind, with until passed as a
        // double.
        call("approve", List.of(pending(0).get("id")), Map.of("remember", "kind", "until", (double) until));
        result(asked, Activity.RESULT_OK);
        // The double comes back as the same long number of milliseconds.
        assertEquals(until, AccountStore.INSTANCE.listPermissions(record).get(0).until);
        // The stored rule lets the next kind 7 request through without the user.
        result(send(APP, request("sign_event", event(7))), Activity.RESULT_OK);
        // An operation that fails is logged and refused.
        AccountStore.INSTANCE.setPermission(record, "decrypt_zap_event", -1, true, 0);
        result(send(APP, request("decrypt_zap_event", "not json")), Activity.RESULT_CANCELED);
        // The failure is the newest log entry, and it is marked "error".
        assertEquals("error", AccountStore.activityEntries().get(0).result);
        // A request that cannot be read closes the activity only when nothing waits.
        assertTrue(send(APP, request("sign_message", "x")).get().isFinishing());
        ActivityController<SignActivity> waiting = send(APP, request("sign_event", event(30023)));
        // The unreadable request arrives while kind 30023 waits, so the activity stays open for
        // it.
        waiting.newIntent(request("sign_message", "x"));
        assertFalse(waiting.get().isFinishing());
        // A new activity drops the older one's requests but not a NIP-46 client's, which keeps PENDING open.
        SignIntents.pending.add(new BunkerRequest("nip46", null, "sign_event", event(1), null, null, "nip46:c", "NIP-46", null, null,
                "event", "none", null, new PendingRequest("c", alice.pubkey, "1", false, List.of()), 16384));
        // The NIP-46 request keeps the new PENDING activity open.
        assertFalse(send(null, new Intent("expo.modules.kinkosigner.PENDING")).get().isFinishing());
        // Opening the new activity dropped the waiting kind 30023 request and kept only the NIP-46
        // one.
        assertEquals(List.of("nip46"), SignIntents.pending().stream().map(r -> r.id).collect(Collectors.toList()));
    }

    @Test
    public void providerAnswersWhatPolicyDecides() throws Exception {
        String record = connect("basic");
        AccountStore.INSTANCE.setPermission(record, "sign_event", 3, false, 0);
        // The provider instance is fetched so that its calling package can be set before later
        // queries.
        SignerProvider provider = (SignerProvider) app.getContentResolver().acquireContentProviderClient(SIGN).getLocalContentProvider();
        // With no calling package set, the provider gives no answer at all.
        assertNull(query(SIGN, event(1)));
        shadowOf(provider).setCallingPackage(APP);
        // Arguments in order: the event, an empty value, and the account that should sign.
        JSONObject signed = query(SIGN, event(1), "", alice.pubkey);
        assertSignedByAlice(signed.getString("event"), 1);
        assertEquals(new JSONObject(signed.getString("event")).getString("sig"), signed.getString("signature"));
        // The provider puts the signature in both the signature and result columns.
        assertEquals(signed.getString("signature"), signed.getString("result"));
        // The deny rule for kind 3 shows up as a row whose rejected column is "true".
        assertEquals("true", query(SIGN, event(3)).getString("rejected"));
        // Kind 30023 would need the user, and a query cannot ask, so there is no answer.
        assertNull(query(SIGN, event(30023)));
        // sign_message is not a method the provider answers.
        assertNull(provider.query(Uri.parse("content://com.gartanex.kinko.SIGN_MESSAGE"), new String[] {event(1)}, null, null, null));
        // get_public_key gives the account of the caller's record, which is alice.
        assertEquals(alice.pubkey, query(Uri.parse("content://com.gartanex.kinko.GET_PUBLIC_KEY"), "").getString("result"));
    }

    static final Uri SIGN = Uri.parse("content://com.gartanex.kinko.SIGN_EVENT");

    /** The answer's one row as column: value, or null for no answer. */
    JSONObject query(Uri uri, String... args) throws Exception {
        // The args go in the projection, which is where these queries carry their parameters; the
        // cursor is closed even if an assertion fails.
        try (Cursor cursor = app.getContentResolver().query(uri, args, null, null, null)) {
            // A null cursor is how the provider says it has no answer.
            if (cursor == null) return null;
            assertTrue(cursor.moveToFirst());
            JSONObject row = new JSONObject();
            // Every column is read as a string, so a column such as rejected compares as "true",
            // not as a boolean.
            for (String column : cursor.getColumnNames()) row.put(column, cursor.getString(cursor.getColumnIndex(column)));
            return row;
        }
    }
}
