/*
 * Turns incoming nostrsigner: intents into BunkerRequest objects, decides whether each request may
 * run, and carries out the chosen signing or encryption operation. Requests flow through
 * parseIntent, then checkPolicy (which calls resolveKey), then performOperation, which uses the
 * resolved account's secret key. The static appContext and the cached kill switch are shared
 * state. Both are set through initStorage and setKillSwitch, and the kill switch is enforced only
 * once initStorage has run.
 */
package unnamed;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;

import expo.modules.kinkosigner.SignActivity;

import java.io.File;
import java.io.IOException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.UUID;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

import kotlin.Pair;
import kotlin.collections.MapsKt;
import kotlin.text.Charsets;
import kotlin.jvm.internal.Intrinsics;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class NostrSignerUtils {
    public static Context appContext;

    /**
     * When an account hint is present, the account is looked up only by that pubkey, with no
     * fallback if it matches nothing. Otherwise the first bunker record for the app key names the
     * account. With no record, only get_public_key falls back to the first stored account. In
     * every other case the result is null.
     */
    public static Account resolveKey(BunkerRequest req) {
        Account key = null;
        final AccountStore accounts = AccountStore.INSTANCE;
        if (req.accountHint != null) {
            key = accounts.findByPubkey(req.accountHint);
        }else{
            // fall back to the key bound to the requesting app
            BunkerRecord bunker = Lists.first(AccountStore.INSTANCE.findRecords(req.appKey));
            if(bunker!=null) {
                key = accounts.findByPubkey(bunker.appPubkey);
            } else if(Intrinsics.areEqual(req.method, "get_public_key")) {
                key = Lists.first(accounts.listAccounts());
            }
        }
        return key;
    }

    /** Human-readable name of the requesting app: the host for web clients, the bunker
     *  name for NIP-46 (or "NIP-46"), else the installed app's label. */
    public static String getAppName(Context context, String appId) {
        if(StringUtils.startsWith(appId,"web:",false)){
            return StringUtils.removePrefix(appId,"web:");
        }else if(StringUtils.startsWith(appId,"nip46:",false)){
            BunkerRecord bunker = Lists.first(AccountStore.INSTANCE.findRecords(appId));
            return bunker != null && bunker.name != null ? bunker.name : "NIP-46";
        }
        // Any other id is treated as an Android package name; if no such package is installed, the
        // id itself is returned as the name.
        try {
            PackageManager packageManager = context.getPackageManager();
            ApplicationInfo info = packageManager.getApplicationInfo(appId, 0);
            return packageManager.getApplicationLabel(info).toString();
        } catch (final PackageManager.NameNotFoundException ignored) {}

        return appId;
    }

    /** Basic-security allowlist, checked by kind */
    public static final Set<Integer> allowedKinds = Sets.setOf(new Integer[]{
            1, 4,
            6, 7, 13, 16,
            1111, 9734, 22242,
            24133, 24242, 27235,
            30078});

    /**
     * Maps upper-case operation names to the lower-case method strings that the switch statements
     * below compare against.
     */
    public static final Map<String, String> methodNames = MapsKt.mapOf(
            new Pair<>("GET_PUBLIC_KEY", "get_public_key"),
            new Pair<>("SIGN_EVENT",     "sign_event"),
            new Pair<>("NIP04_ENCRYPT",  "nip04_encrypt"),
            new Pair<>("NIP04_DECRYPT",  "nip04_decrypt"),
            new Pair<>("NIP44_ENCRYPT",  "nip44_encrypt"),
            new Pair<>("NIP44_DECRYPT",  "nip44_decrypt"),
            new Pair<>("DECRYPT_ZAP_EVENT", "decrypt_zap_event")
    );

    /** Policy decision: hard-block, then a stored permission rule, then the BASIC mode
     *  allowlist (auto-allow), else prompt. */
    public static PolicyDecision checkPolicy(BunkerRequest req) {
        // While appContext is still null, meaning initStorage has not run, the kill switch is not
        // consulted at all.
        if (appContext != null && isKillSwitchOn(appContext)) return PolicyDecision.REJECT;
        Account key = resolveKey(req);
        if (key == null) return PolicyDecision.ASK;
        AccountStore store = AccountStore.INSTANCE;
        // The record is keyed by the requesting app together with the chosen account's pubkey, so
        // the same app has separate records for different accounts. Without one, the user is
        // asked.
        BunkerRecord bunker = store.findRecord(AccountStore.keyFor(req.appKey, key.pubkey));
        if (bunker == null) return PolicyDecision.ASK;
        // Once a record exists, get_public_key is allowed before any stored rule is read, so no
        // deny rule can block it.
        if (Intrinsics.areEqual(req.method, "get_public_key")) return PolicyDecision.ALLOW;

        final String bunkerId = bunker.id;
        final String method = req.method;
        final int kind = req.kind();
        PermissionRule rule;
        // The lock on the store is held only while the shared rule list is scanned; the decision
        // itself is made after the lock is released.
        synchronized (store) {
            long now = System.currentTimeMillis();
            List<PermissionRule> rules = AccountStore.getPermissionRules();
            List<PermissionRule> active = new ArrayList<>();
            for (PermissionRule candidate : rules) {
                // Rules are matched on the bunker record's id, held in the rule's pubkey field,
                // and on the exact method string.
                if (Intrinsics.areEqual(candidate.pubkey, bunkerId) && Intrinsics.areEqual(candidate.type, method)) {
                    // skip expired rules; 0 means no expiry
                    if (candidate.until != 0L && candidate.until <= now) continue;
                    active.add(candidate);
                }
            }

            // Kind-specific rule
            rule = null;
            for (PermissionRule candidate : active) {
                // A rule for the exact kind beats a generic one. If the request has kind 1 and the
                // active rules are kind 7 allow and kind -1 deny, the generic deny is chosen.
                // Among duplicates, the first one in list order wins. A request whose kind is -1
                // can only match a generic rule.
                if (candidate.kind == kind && kind != -1) {
                    rule = candidate;
                    break;
                }
            }
            // Fallback to generic rule (kind -1)
            if (rule == null) {
                for (PermissionRule candidate : active) {
                    if (candidate.kind == -1) {
                        rule = candidate;
                        break;
                    }
                }
            }
        }
        if (rule != null) {
            return rule.allow ? PolicyDecision.ALLOW : PolicyDecision.REJECT;
        }

        // When no rule matches, basic policy auto-allows encryption and decryption, and signing
        // only for allowlisted kinds. A kind 1 event is allowed at once, while kind 0 falls
        // through to ASK.
        if (Intrinsics.areEqual(bunker.policy, "basic")) {
            boolean instant = switch (req.method) {
                case "sign_event" -> allowedKinds.contains(req.kind());
                case "get_public_key", "nip04_encrypt", "nip04_decrypt", "nip44_encrypt", "nip44_decrypt", "decrypt_zap_event" -> true;
                default -> false;
            };
            if (instant) return PolicyDecision.ALLOW;
        }
        return PolicyDecision.ASK;
    }

    /** Short preview of what will be signed (first 120 chars), or empty */
    public static String getContentPreview(BunkerRequest req) {
        // The request content is parsed as an event JSON and its content field is shown. A missing
        // field gives an empty preview, and any parse error also gives an empty string.
        if (Intrinsics.areEqual(req.method, "sign_event")) {
            try {
                JSONObject jo = new JSONObject(req.content);
                return StringUtils.truncate(120, jo.optString("content"));
            } catch (Exception e) {}
        }
        return "";
    }

    /** Perform the operation and return the response (null on failure) */
    public static SignResponse performOperation(BunkerRequest type, Account key) throws IOException, InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException, JSONException {
        SignResponse response = null;
        // The error starts as the unknown-method message, and each handled branch clears it. An
        // unrecognised method therefore leaves the response null and logs this text. Exceptions
        // from JSON or crypto calls are not caught and propagate to the caller.
        String error = "Unknown type " + type.method;
        switch (type.method) {
            case "sign_event": {
                SignedEvent signed = NostrCrypto.signEvent(type.content, key.secretKey);
                response = new SignResponse (signed.signature, signed.event);
                error = "";
            } break;
            case "get_public_key": {
                response = new SignResponse(key.pubkey);
                error = "";
            } break;
            case "nip04_encrypt": {
                // The NIP-04 and NIP-44 operations need the peer's pubkey. It is null when it was
                // absent or failed to parse in parseIntent, and then no crypto call is made.
                if (type.pubkey == null) {
                    error = "Missing pubkey";
                } else {
                    String ciphertext = NostrCrypto.nip04Encrypt(type.content, type.pubkey, key.secretKey);
                    response = new SignResponse (ciphertext);
                    error = "";
                }
            } break;
            case "nip04_decrypt": {
                if (type.pubkey == null) {
                    error = "Missing pubkey";
                } else {
                    String plaintext = NostrCrypto.nip04Decrypt(type.content, type.pubkey, key.secretKey);
                    response = new SignResponse (plaintext);
                    error = "";
                }
            } break;
            case "nip44_encrypt": {
                if (type.pubkey == null) {
                    error = "Missing pubkey";
                } else  {
                    String ciphertext = NostrCrypto.nip44Encrypt(type.content, type.pubkey, key.secretKey);
                    response = new SignResponse (ciphertext);
                    error = "";
                }
            } break;
            case "nip44_decrypt": {
                if (type.pubkey == null) {
                    error = "Missing pubkey";
                } else  {
                    String plaintext = NostrCrypto.nip44Decrypt(type.content, type.pubkey, key.secretKey);
                    response = new SignResponse (plaintext);
                    error = "";
                }
            } break;
            case "decrypt_zap_event": {
                JSONObject eventJo = new JSONObject(type.content);
                String anon = null;
                String p = null;
                String e = null;
                JSONArray tags = eventJo.getJSONArray("tags");
                // Tags shorter than two entries are ignored. A later anon tag overwrites an
                // earlier one, while p and e keep their first occurrence.
                for(int i=0, len=tags.length();i<len;i++){
                    JSONArray tag = tags.getJSONArray(i);
                    if(tag.length()<2) continue;
                    String tname = tag.getString(0);
                    switch(tname) {
                        case "anon" -> anon = tag.getString(1);
                        case "p" -> { if (p == null) p = tag.getString(1); }
                        case "e" -> { if ( e == null ) e = tag.getString(1); }
                    }
                }
                if (anon != null) {
                    // Private zap
                    String decrypted;
                    // The key owner counts as the recipient when the first p tag equals the pubkey
                    // derived from the secret key; the zap is then decrypted against the event
                    // author's pubkey.
                    if (Intrinsics.areEqual(p, NostrCrypto.publicKeyFromSecret(key.secretKey))) {
                        // Key owner is the recipient
                        String senderPk = eventJo.getString("pubkey");
                        decrypted = NostrCrypto.decryptZap(anon, senderPk, key.secretKey);
                    } else {
                        // Key owner is the sender
                        if (e == null) e = p;
                        if (e == null) { error = "No recipient";break;}
                        final String key2 = HexUtil.toHex(key.secretKey) + e + eventJo.getLong("created_at");
                        final byte[] key3 = key2.getBytes(Charsets.UTF_8);
                        final byte[] key4 = MessageDigest.getInstance("SHA-256").digest(key3);

                        // When e exists but p does not, the hash has already been computed, but
                        // decryption still needs p as the peer key.
                        if (p == null) { error = "No recipient";break;}
                        decrypted = NostrCrypto.decryptZap(anon, p, key4);
                    }
                    response = new SignResponse(decrypted);
                    error = "";
                } else {
                    error  = "Not a private zap";
                }
            } break;
        }

        // The crypto calls give null for input they reject (and log why): a failure, not an answer.
        if (response != null && response.result == null) {
            response = null;
        }
        // Only failures leave a non-empty message here; a crypto call that returned null was
        // cleared above without an error text.
        if(!error.isEmpty()){
            Log2.warn(error);
        }
        return response;
    }

    /**
     * parseIntent checks this set and rejects any method outside it before a request is built.
     */
    public static final Set<String> supportedMethods = Sets.setOf(new String[]{"get_public_key", "sign_event", "nip04_encrypt", "nip04_decrypt", "nip44_encrypt", "nip44_decrypt", "decrypt_zap_event"});

    /** Parse the incoming intent into a request; null on malformed input. */
    public static BunkerRequest parseIntent(SignActivity activity, Intent data, String appId) {
        Uri dataUri = data.getData();
        if (dataUri == null) {
            Log2.warn("No data");
            return null;
        }
        // Only the nostrsigner scheme is accepted; any other data URI gives null.
        if (!Intrinsics.areEqual(dataUri.getScheme(),"nostrsigner")) {
            Log2.warn("Not a nostrsigner: intent");
            return null;
        }
        String dataUriString = data.getDataString();
        dataUriString = StringUtils.removePrefix(dataUriString,"nostrsigner:");
        Uri parsedUri = null;
        // A null appId marks a web request. Its parameters follow the first '?', and they are
        // re-wrapped in a placeholder hierarchical URI so that Uri's query accessors can read
        // them.
        if (appId == null) {
            // web requests carry their parameters in the query part of the uri
            if (StringUtils.contains(dataUriString, '?')) {
                int index = StringUtils.indexOf(dataUriString, '?', 0, 6);
                String queryParameters  = index == -1 ? dataUriString : dataUriString.substring(index + 1);
                parsedUri = Uri.parse("nostrsigner://x?"+queryParameters);
            }
        }

        // The method comes from the type extra first, then from the web query, and defaults to
        // get_public_key.
        String type = data.getStringExtra("type");
        if (type == null) {
            if (parsedUri != null) type = parsedUri.getQueryParameter("type");
            if (type == null) type = "get_public_key";
        }
        if (!supportedMethods.contains(type)) {
            Log2.error("Unknown type "+type);
            return null;
        }

        // App intents keep the payload exactly as received. Web payloads drop the query and are
        // then percent-decoded, so "%7B%7D?type=sign_event" becomes "{}".
        String data2 = dataUriString;
        if (appId == null) {
            // strip the query and decode the payload
            if (parsedUri != null) {
                data2 = StringUtils.substringBefore(data2,'?');
            }
            data2 = Uri.decode(data2);
        }

        String callbackUrl = null;
        if (parsedUri != null) {
            callbackUrl = parsedUri.getQueryParameter("callbackUrl");
        }

        // The app id is the caller's id, or else "web:" plus the callback URL's host. It falls
        // back to "web:unknown" when there is no callback or the URL has no host.
        final String appId2 = appId != null ? appId : callbackUrl != null ? "web:" + Objects.requireNonNullElse(Uri.parse(callbackUrl).getHost(), "unknown") : "web:unknown";

        // Each parse creates a fresh random request id; the bunker id comes only from the id
        // extra.
        String id = UUID.randomUUID().toString();
        String bunkerId = data.getStringExtra("id");
        String pubkey = data.getStringExtra("pubkey");
        if(pubkey == null && parsedUri !=null)
            pubkey = parsedUri.getQueryParameter("pubkey");
        String pubkey2 = null;
        // Pubkeys are normalised through publicKeyFromInput. Input that throws is dropped to null
        // instead of failing the whole request.
        try {
            pubkey2 = pubkey != null ? NostrCrypto.publicKeyFromInput(pubkey) : null;
        } catch (Exception ignored) {
        }
        String currentUser = data.getStringExtra("current_user");
        if(currentUser == null && parsedUri !=null)
            currentUser = parsedUri.getQueryParameter("current_user");
        String currentUser2 = null;
        try {
            currentUser2 = currentUser != null ? NostrCrypto.publicKeyFromInput(currentUser) : null;
        } catch (Exception ignored) {
        }
        String permissions = data.getStringExtra("permissions");
        if(permissions == null && parsedUri !=null)
            permissions = parsedUri.getQueryParameter("permissions");
        // Without a web query, or when the query lacks these parameters, the defaults are
        // "signature" and "none".
        String returnType = parsedUri != null ? parsedUri.getQueryParameter("returnType") : null;
        if(returnType==null)
            returnType = "signature";
        String compressionType = parsedUri != null ? parsedUri.getQueryParameter("compressionType") : null;
        if(compressionType==null)
            compressionType = "none";

        String appName = getAppName(activity, appId2);
        // The raw appId, which is null for web requests, is passed next to the derived app id.
        return new BunkerRequest(id, bunkerId, type, data2, pubkey2, currentUser2, appId2, appName, appId, permissions, returnType, compressionType, callbackUrl, null, 24576);
    }

    /** Remember the application context and make sure the storage dir exists */
    public static void initStorage(Context context) {
        // Only the first call sets each context, and the application context is stored rather than
        // the passed context itself.
        if (appContext == null) appContext = context.getApplicationContext();
        if (AccountStore.appContext == null) {
            AccountStore.appContext = context.getApplicationContext();
        }
        if (AccountStore.storageDir == null) {
            // Storage lives in a "kinko" folder under the app's files dir. The mkdirs result is
            // ignored because a folder that already exists is fine.
            File dir = new File(context.getApplicationContext().getFilesDir(), "kinko");
            //noinspection ResultOfMethodCallIgnored
            dir.mkdirs();
            AccountStore.storageDir = dir;
        }
    }

    /** Kill switch: while on, every request is rejected. Cached after the first read. */
    public static volatile Boolean killSwitch;

    /**
     * Preferences are read only while the cache is null, defaulting to off. Later calls return the
     * cached value.
     */
    public static boolean isKillSwitchOn(Context context) {
        Boolean cached = killSwitch;
        if (cached != null) return cached;
        SharedPreferences prefs = context.getSharedPreferences("kinko.settings", Context.MODE_PRIVATE);
        boolean on = prefs.getBoolean("killSwitch", false);
        killSwitch = on;
        return on;
    }

    public static void setKillSwitch(ContextWrapper context, boolean on) {
        // The cache is updated before the preference write, and apply persists asynchronously.
        // Checks in this process therefore see the new value at once.
        killSwitch = on;
        context.getSharedPreferences("kinko.settings", Context.MODE_PRIVATE).edit().putBoolean("killSwitch", on).apply();
    }
}
