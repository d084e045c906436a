/*
 * Carries out the native side of the signer module's functions: each instance is bound to the
 * module and a fixed functionId, and invoke switches on that id, usually reading its arguments
 * from an Object[] passed as the single parameter. Most branches first call
 * NostrSignerUtils.initStorage with the module's React context, and those touching the bunker also
 * call BunkerManager.instance.init, before reading or changing state held by the AccountStore,
 * BunkerManager and SignIntents singletons. Shared lists are read or changed inside synchronized
 * blocks on their owning singleton, and changes are followed by a save call while the lock is
 * still held. Results are built as Maps and Lists of plain values, with long timestamps and
 * latencies widened to Double, and failures are either returned as null or handed to
 * KinkoSignerModule.wrapError.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.Base64;

import com.facebook.react.bridge.ReactApplicationContext;

import expo.modules.kinkosigner.BunkerService;
import expo.modules.kotlin.exception.CodedException;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import kotlin.Pair;
import kotlin.Unit;
import kotlin.collections.CollectionsKt;
import kotlin.collections.EmptyList;
import kotlin.collections.MapsKt;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.sequences.SequencesKt;
import kotlin.text.StringsKt;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Bodies of the functions exposed by {@link KinkoSignerModule}, selected by {@code functionId}.
 */
public final class BunkerBridge implements Function1 {
    /**
     * Chooses the branch of invoke that runs; it is set once in the constructor and never changed.
     */
    public final int functionId;
    public final KinkoSignerModule module;

    /**
     * The module supplies the React context that the branches use for storage, package lookups and
     * service control.
     */
    public BunkerBridge(KinkoSignerModule kinkoSignerModule, int i) {
        this.functionId = i;
        this.module = kinkoSignerModule;
    }

    /**
     * For every id except 24 to 27 and the default branch, obj must be an Object[] whose slots
     * hold the call's arguments in a fixed order; those five branches ignore obj.
     */
    @Override // kotlin.jvm.functions.Function1
    public final Object invoke(Object obj) {
        List arrayList;
        Object match;
        switch (this.functionId) {
            case 0:
                Object[] objArr = (Object[]) obj;
                // Storage is initialised on every call rather than once, so a branch never depends
                // on an earlier call having run first.
                NostrSignerUtils.initStorage(this.module.getReactContext());
                AccountStore.INSTANCE.setDefault((String) objArr[0]);
                return Unit.INSTANCE;
            case 1:
                Object[] objArr2 = (Object[]) obj;
                NostrSignerUtils.initStorage(this.module.getReactContext());
                // The bunker manager must be initialised before use; the account is then removed
                // from it, then its connection records are removed, and only then is the account
                // itself dropped, all keyed by the same string.
                BunkerManager.instance.init(this.module.getReactContext());
                BunkerManager.instance.removeAccount((String) objArr2[0]);
                AccountStore.INSTANCE.removeRecords((String) objArr2[0]);
                AccountStore.INSTANCE.dropAccount((String) objArr2[0]);
                return Unit.INSTANCE;
            case 2:
                Object[] objArr3 = (Object[]) obj;
                NostrSignerUtils.initStorage(this.module.getReactContext());
                // A known account is returned as its secret key encoded with the "nsec" prefix; an
                // unknown pubkey raises a CodedException with code ERR_KINKO instead of returning
                // null.
                Account findAccount = AccountStore.INSTANCE.findByPubkey((String) objArr3[0]);
                if (findAccount != null) {
                    return Bech32.encode("nsec", findAccount.secretKey);
                }
                throw new CodedException("ERR_KINKO", "Unknown account", null);
            case 3:
                Object[] objArr4 = (Object[]) obj;
                NostrSignerUtils.initStorage(this.module.getReactContext());
                // An unknown record id gives null rather than an error, so callers must handle a
                // missing result.
                BunkerRecord findRecord = AccountStore.INSTANCE.findRecord((String) objArr4[0]);
                if (findRecord != null) {
                    return KinkoSignerModule.connectionToMap(this.module, findRecord);
                }
                return null;
            case 4:
                Object[] objArr5 = (Object[]) obj;
                // Arguments are the record id, a new name and a new policy; a null name or policy
                // means that field keeps its current value.
                String str = (String) objArr5[0];
                String str2 = (String) objArr5[1];
                String str3 = (String) objArr5[2];
                NostrSignerUtils.initStorage(this.module.getReactContext());
                // The AccountStore lock is held across the index search, the replacement and the
                // save, so another thread cannot change the list between finding the index and
                // writing to it.
                synchronized (AccountStore.INSTANCE) {
                    ArrayList records = (ArrayList) AccountStore.listRecords();
                    Iterator recordIterator = records.iterator();
                    int indexOf = 0;
                    // Linear search for the first record whose id equals the given id; for ids [a,
                    // b, c] and id "b" the loop stops with indexOf 1, and with no match it ends at
                    // -1.
                    while (true) {
                        if (!recordIterator.hasNext()) {
                            indexOf = -1;
                            break;
                        }
                        if (((BunkerRecord) recordIterator.next()).id.equals(str)) {
                            break;
                        }
                        indexOf++;
                    }
                    // An unknown id changes nothing and is not reported; the call still returns
                    // Unit.
                    if (indexOf >= 0) {
                        BunkerRecord bunkerRecord = (BunkerRecord) records.get(indexOf);
                        String str4 = bunkerRecord.name;
                        // Example: stored name "Phone" with str2 null keeps "Phone", while str2
                        // "Tablet" replaces it; the policy is chosen the same way.
                        if (str2 != null) {
                            str4 = str2;
                        }
                        String str5 = bunkerRecord.policy;
                        if (str3 != null) {
                            str5 = str3;
                        }
                        // The record is replaced in place by a copy built from the chosen name and
                        // policy, so its position in the list is kept.
                        records.set(indexOf, BunkerRecord.copyWith(bunkerRecord, str4, str5, 0L, 103));
                        AccountStore.saveRecords();
                    }
                }
                return Unit.INSTANCE;
            case 5:
                Object[] objArr6 = (Object[]) obj;
                NostrSignerUtils.initStorage(this.module.getReactContext());
                AccountStore allocator = AccountStore.INSTANCE;
                // The record is looked up before it is deleted, because its key and appPubkey are
                // still needed for the bunker manager.
                BunkerRecord findRecord2 = allocator.findRecord((String) objArr6[0]);
                // Only records whose key starts with "nip46:" are passed to the bunker manager's
                // addClient, after initialising it; other records skip this step.
                if (findRecord2 != null && StringUtils.startsWith(findRecord2.key, "nip46:", false)) {
                    BunkerManager.instance.init(this.module.getReactContext());
                    BunkerManager.instance.addClient(findRecord2.key, findRecord2.appPubkey);
                }
                // Deletion runs whether or not the record was found.
                allocator.deleteRecord((String) objArr6[0]);
                return Unit.INSTANCE;
            case 6:
                Object[] objArr7 = (Object[]) obj;
                NostrSignerUtils.initStorage(this.module.getReactContext());
                // Each permission rule of the given record becomes a map with type, kind, allow
                // and until, with until widened to Double for the JavaScript side.
                List<PermissionRule> listPermissions = AccountStore.INSTANCE.listPermissions((String) objArr7[0]);
                arrayList = new ArrayList(CollectionsKt.collectionSizeOrDefault(listPermissions, 10));
                for (PermissionRule permissionRule : listPermissions) {
                    arrayList.add(MapsKt.mapOf(new Pair("type", permissionRule.type), new Pair("kind", permissionRule.kind), new Pair("allow", permissionRule.allow), new Pair("until", Double.valueOf((double) permissionRule.until))));
                }
                return arrayList;
            case 7:
                Object[] objArr8 = (Object[]) obj;
                String str6 = (String) objArr8[0];
                String str7 = (String) objArr8[1];
                Number number = (Number) objArr8[2];
                Boolean bool = (Boolean) objArr8[3];
                Number number2 = (Number) objArr8[4];
                NostrSignerUtils.initStorage(this.module.getReactContext());
                // Arguments are the record id, type, kind, allow flag and expiry; the expiry
                // arrives as a Number and is cast through double to long, dropping any fraction,
                // so 1700000000000.9 is stored as 1700000000000.
                AccountStore.INSTANCE.setPermission(str6, str7, number.intValue(), bool.booleanValue(), (long) number2.doubleValue());
                return Unit.INSTANCE;
            case 8:
                Object[] objArr9 = (Object[]) obj;
                String accountName = (String) objArr9[0];
                NostrSignerUtils.initStorage(this.module.getReactContext());
                try {
                    AccountStore allocator2 = AccountStore.INSTANCE;
                    byte[] bArr;
                    boolean validSecret;
                    // draw random bytes until they form a valid secp256k1 secret key
                    do {
                        // A fresh 32-byte buffer is drawn on each try, and the loop only ends once
                        // the curve accepts the bytes as a secret key.
                        bArr = new byte[32];
                        NostrCrypto.random.nextBytes(bArr);
                        Secp256k1Api secp256k1 = Secp256k1Holder.api;
                        validSecret = secp256k1.curve.isSecKeyValid(bArr);
                    } while (!validSecret);
                    // The account is created with the caller's name and the accepted key, then
                    // turned into a map by the module.
                    return KinkoSignerModule.accountToMap(this.module, allocator2.createAccount(accountName, bArr));
                } catch (Exception e) {
                    // Any failure while drawing the key or creating the account is passed to the
                    // module's wrapError.
                    KinkoSignerModule.wrapError(this.module, e);
                    throw null;
                }
            case 9:
                Object[] objArr10 = (Object[]) obj;
                String str8 = (String) objArr10[0];
                String str9 = (String) objArr10[1];
                Number number3 = (Number) objArr10[2];
                // The kind arrives as a Number and is truncated to int before being used in the
                // match.
                int kind = number3.intValue();
                NostrSignerUtils.initStorage(this.module.getReactContext());
                synchronized (AccountStore.INSTANCE) {
                    // Every rule matched by the predicate built from the kind and the two string
                    // arguments is removed from the shared list, and the list is saved while the
                    // same lock is held.
                    CollectionsKt.removeAll(AccountStore.getPermissionRules(), new FilterPredicate(kind, 1, str8, str9));
                    AccountStore.savePermissions();
                }
                return Unit.INSTANCE;
            case 10:
                Object[] objArr11 = (Object[]) obj;
                String str10 = (String) objArr11[0];
                Number number4 = (Number) objArr11[1];
                // The limit caps how many matching activity entries are returned; Kotlin's take
                // throws IllegalArgumentException for a negative count.
                int limit = number4.intValue();
                NostrSignerUtils.initStorage(this.module.getReactContext());
                Iterable activity;
                synchronized (AccountStore.INSTANCE) {
                    List activityEntries = AccountStore.activityEntries();
                    // The sequence is lazy, so entries are filtered by FieldMatcher and cut at the
                    // limit only when toList runs; doing this inside the lock gives a separate
                    // list that the mapping below can walk without holding the lock.
                    activity = SequencesKt.toList(SequencesKt.take(SequencesKt.filter(CollectionsKt.asSequence(activityEntries), new FieldMatcher(str10, 4)), limit));
                }
                ArrayList activityMaps = new ArrayList(CollectionsKt.collectionSizeOrDefault(activity, 10));
                for (ActivityEntry activityEntry : (Iterable<ActivityEntry>) activity) {
                    // Each entry becomes a map, with its long time widened to Double.
                    activityMaps.add(MapsKt.mapOf(new Pair("time", Double.valueOf((double) activityEntry.time)), new Pair("appId", activityEntry.appId), new Pair("type", activityEntry.type), new Pair("kind", activityEntry.kind), new Pair("result", activityEntry.result), new Pair("detail", activityEntry.detail)));
                }
                return activityMaps;
            case 11:
                Object[] objArr12 = (Object[]) obj;
                NostrSignerUtils.initStorage(this.module.getReactContext());
                // The log is cleared for the given string.
                AccountStore.INSTANCE.clearLog((String) objArr12[0]);
                return Unit.INSTANCE;
            case 12:
                Object[] objArr13 = (Object[]) obj;
                // This branch does not touch the stores, so it skips initStorage; it only asks the
                // package manager about the given package.
                String packageName = (String) objArr13[0];
                PackageManager packageManager = this.module.getReactContext().getPackageManager();
                try {
                    // Any failure, such as an uninstalled package throwing NameNotFoundException,
                    // is caught below and turned into a null result.
                    ApplicationInfo applicationInfo = packageManager.getApplicationInfo(packageName, 0);
                    Drawable applicationIcon = packageManager.getApplicationIcon(applicationInfo);
                    // The icon is drawn into a fixed 96 by 96 ARGB bitmap; setBounds before draw
                    // makes the drawable fill that square whatever its own size.
                    Bitmap createBitmap = Bitmap.createBitmap(96, 96, Bitmap.Config.ARGB_8888);
                    applicationIcon.setBounds(0, 0, 96, 96);
                    applicationIcon.draw(new Canvas(createBitmap));
                    ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
                    // PNG is lossless, so the quality value 100 has no effect on the bytes.
                    createBitmap.compress(Bitmap.CompressFormat.PNG, 100, byteArrayOutputStream);
                    byte[] byteArray = byteArrayOutputStream.toByteArray();
                    CharSequence applicationLabel = packageManager.getApplicationLabel(applicationInfo);
                    // The icon is returned as a data URI; Base64 flag 2 is NO_WRAP, which keeps
                    // the encoded string on one line without line breaks.
                    return MapsKt.mapOf(new Pair("label", applicationLabel.toString()), new Pair("icon", "data:image/png;base64," + Base64.encodeToString(byteArray, 2)));
                } catch (Exception unused) {
                    return null;
                }
            case 13:
                Object[] objArr14 = (Object[]) obj;
                // The Boolean argument is unboxed here, so a null value throws.
                boolean enable = (Boolean) objArr14[0];
                Context reactContext = this.module.getReactContext();
                NostrSignerUtils.initStorage(reactContext);
                BunkerManager.instance.init(reactContext);
                // The flag is set and saved under the manager's lock, before the service is
                // started or stopped.
                synchronized (BunkerManager.instance) {
                    BunkerManager.enabled = enable;
                    BunkerManager.save();
                }
                // Enabling starts the service through ServiceLauncher, and disabling stops
                // BunkerService directly.
                if (enable) {
                    ServiceLauncher.start(reactContext);
                } else {
                    reactContext.stopService(new Intent(reactContext, BunkerService.class));
                }
                return Unit.INSTANCE;
            case 14:
                Object[] objArr15 = (Object[]) obj;
                List relayList = (List) objArr15[0];
                ReactApplicationContext context14 = this.module.getReactContext();
                NostrSignerUtils.initStorage(context14);
                BunkerManager.instance.init(context14);
                // The relay list from JavaScript is handed to the manager as it arrives.
                BunkerManager.instance.setRelays(relayList);
                return Unit.INSTANCE;
            case 15:
                // creates a bunker invite and returns its URI
                Object[] objArr16 = (Object[]) obj;
                // The first argument fills the invite's pubkey field, the second its name, and the
                // third a further invite field.
                String str11 = (String) objArr16[0];
                String str12 = (String) objArr16[1];
                String str13 = (String) objArr16[2];
                BunkerManager bunkerManager = BunkerManager.instance;
                ReactApplicationContext context15 = this.module.getReactContext();
                NostrSignerUtils.initStorage(context15);
                bunkerManager.init(context15);
                // 16 random bytes become a 32-character hex string, which serves as the invite's
                // secret.
                byte[] secretBytes = new byte[16];
                BunkerManager.random.nextBytes(secretBytes);
                String secret = HexUtil.toHex(secretBytes);
                // A blank or whitespace-only name such as "  " is replaced by "Bunker".
                String inviteName = StringsKt.isBlank(str12) ? "Bunker" : str12;
                // The creation time is in milliseconds since the epoch.
                long createdAt = System.currentTimeMillis();
                BunkerSecret invite = new BunkerSecret(secret, str11, inviteName, str13, createdAt);
                // The invite is added and saved under the manager's lock before any relay work.
                synchronized (bunkerManager) {
                    BunkerManager.invites.add(invite);
                    BunkerManager.save();
                }
                // After the invite is stored, the relays are reconnected, the invite's URI is
                // built, and the service is started; the URI is returned to the caller.
                bunkerManager.reconnectAll();
                String inviteUri = bunkerManager.buildUri(invite);
                bunkerManager.startService();
                return inviteUri;
            case 16:
                Object[] objArr17 = (Object[]) obj;
                String inviteSecret = (String) objArr17[0];
                ReactApplicationContext context16 = this.module.getReactContext();
                NostrSignerUtils.initStorage(context16);
                BunkerManager.instance.init(context16);
                // The invite is revoked using the given secret string.
                BunkerManager.instance.revokeInvite(inviteSecret);
                return Unit.INSTANCE;
            case 17:
                Object[] objArr18 = (Object[]) obj;
                String connectUri = (String) objArr18[0];
                ReactApplicationContext context17 = this.module.getReactContext();
                NostrSignerUtils.initStorage(context17);
                BunkerManager.instance.init(context17);
                try {
                    // The manager is initialised first; the connect link is then parsed, and an
                    // exception raised while parsing is passed to wrapError below.
                    ConnectParams parseNostrConnect = BunkerManager.parseNostrConnect(connectUri);
                    // A link that does not parse gives null.
                    if (parseNostrConnect == null) {
                        return null;
                    }
                    // Each requested permission pair becomes a map of type and kind.
                    Iterable requestedPermissions = parseNostrConnect.permissions;
                    ArrayList permissionMaps = new ArrayList(CollectionsKt.collectionSizeOrDefault(requestedPermissions, 10));
                    Iterator permissionIterator = requestedPermissions.iterator();
                    while (permissionIterator.hasNext()) {
                        Pair permission = (Pair) permissionIterator.next();
                        permissionMaps.add(MapsKt.mapOf(new Pair("type", permission.getFirst()), new Pair("kind", permission.getSecond())));
                    }
                    // Only the presence of a secret is reported, through hasSecret; the secret
                    // itself is never returned to JavaScript.
                    return MapsKt.mapOf(new Pair("client", parseNostrConnect.clientPubkey), new Pair("relays", parseNostrConnect.relays), new Pair("name", parseNostrConnect.name), new Pair("url", parseNostrConnect.url), new Pair("hasSecret", Boolean.valueOf(parseNostrConnect.secret != null)), new Pair("permissions", permissionMaps));
                } catch (Exception e2) {
                    KinkoSignerModule.wrapError(this.module, e2);
                    throw null;
                }
            case 18:
                Object[] objArr19 = (Object[]) obj;
                String secretInput = (String) objArr19[0];
                String importName = (String) objArr19[1];
                NostrSignerUtils.initStorage(this.module.getReactContext());
                try {
                    AccountStore allocator3 = AccountStore.INSTANCE;
                    // The secret input is converted into key bytes before the account is created,
                    // so a malformed input fails before anything is stored and goes to wrapError.
                    return KinkoSignerModule.accountToMap(this.module, allocator3.createAccount(importName, NostrCrypto.secretKeyFromInput(secretInput)));
                } catch (Exception e3) {
                    KinkoSignerModule.wrapError(this.module, e3);
                    throw null;
                }
            case 19:
                Object[] objArr20 = (Object[]) obj;
                String str15 = (String) objArr20[0];
                String str16 = (String) objArr20[1];
                String str17 = (String) objArr20[2];
                // The fourth argument is a list of maps describing the grants the caller wants for
                // the client.
                List list4 = (List) objArr20[3];
                ReactApplicationContext context19 = this.module.getReactContext();
                NostrSignerUtils.initStorage(context19);
                BunkerManager.instance.init(context19);
                try {
                    BunkerManager bunkerManager2 = BunkerManager.instance;
                    List list5 = list4;
                    ArrayList arrayList3 = new ArrayList();
                    Iterator it2 = list5.iterator();
                    // Grant maps become (type, kind) pairs: {type "x", kind 1} gives ("x", 1),
                    // {type "x"} gives ("x", -1), and an entry without a String type is dropped.
                    while (it2.hasNext()) {
                        Map map2 = (Map) it2.next();
                        Object obj4 = map2.get("type");
                        String str18 = obj4 instanceof String ? (String) obj4 : null;
                        Pair pair2 = str18 == null ? null : new Pair(str18, Integer.valueOf(map2.get("kind") instanceof Number ? ((Number) map2.get("kind")).intValue() : -1));
                        if (pair2 != null) {
                            arrayList3.add(pair2);
                        }
                    }
                    // The manager's result is returned unchanged; any exception from it goes to
                    // wrapError.
                    return bunkerManager2.connectClient(str15, str16, str17, arrayList3);
                } catch (Exception e4) {
                    KinkoSignerModule.wrapError(this.module, e4);
                    throw null;
                }
            case 20:
                Object[] objArr21 = (Object[]) obj;
                Object obj5 = objArr21[0];
                ReactApplicationContext reactContext2 = this.module.getReactContext();
                NostrSignerUtils.initStorage(reactContext2);
                // The kill switch is stored first, then listeners are notified so they see the new
                // value.
                NostrSignerUtils.setKillSwitch(reactContext2, ((Boolean) obj5).booleanValue());
                BunkerManager.notifyListeners();
                return Unit.INSTANCE;
            case 21:
                // approves the pending requests with the given ids and returns the error messages
                Object[] objArr22 = (Object[]) obj;
                // The first argument is the list of request ids; the second is an options map.
                Object obj6 = objArr22[0];
                Map map3 = (Map) objArr22[1];
                List<String> list6 = (List) obj6;
                NostrSignerUtils.initStorage(this.module.getReactContext());
                // Grants are optional; a missing or non-list value is treated as an empty list.
                Object obj7 = map3.get("grants");
                List list7 = obj7 instanceof List ? (List) obj7 : null;
                if (list7 == null) {
                    list7 = EmptyList.INSTANCE;
                }
                ArrayList arrayList4 = new ArrayList();
                Iterator it3 = list7.iterator();
                while (it3.hasNext()) {
                    Map map4 = (Map) it3.next();
                    Object obj8 = map4.get("type");
                    String str19 = obj8 instanceof String ? (String) obj8 : null;
                    // Grants are parsed the same way as in client connection: entries without a
                    // String type are skipped, and a missing or non-numeric kind becomes -1.
                    Pair pair3 = str19 == null ? null : new Pair(str19, Integer.valueOf(map4.get("kind") instanceof Number ? ((Number) map4.get("kind")).intValue() : -1));
                    if (pair3 != null) {
                        arrayList4.add(pair3);
                    }
                }
                SignIntents signIntents = SignIntents.INSTANCE;
                // Options: account and policy are null when absent or not Strings, remember
                // defaults to "once", and until defaults to 0.
                Object obj9 = map3.get("account");
                String str20 = obj9 instanceof String ? (String) obj9 : null;
                Object obj10 = map3.get("policy");
                String str21 = obj10 instanceof String ? (String) obj10 : null;
                Object obj11 = map3.get("remember");
                String str22 = obj11 instanceof String ? (String) obj11 : null;
                if (str22 == null) {
                    str22 = "once";
                }
                Object obj12 = map3.get("until");
                long until = obj12 instanceof Number ? ((Number) obj12).longValue() : 0L;
                ArrayList arrayList5 = new ArrayList();
                // The whole approval loop holds the SignIntents lock, so pending and results
                // change together for each id.
                synchronized (signIntents) {
                    for (String str23 : list6) {
                        Iterator it4 = SignIntents.pending.iterator();
                        // Only the first pending request with a matching id is used; an id with no
                        // pending request is skipped without adding an error message.
                        while (true) {
                            if (!it4.hasNext()) {
                                match = null;
                                break;
                            }
                            match = it4.next();
                            if (Intrinsics.areEqual(((BunkerRequest) match).id, str23)) {
                                break;
                            }
                        }
                        BunkerRequest requestRecord = (BunkerRequest) match;
                        if (requestRecord != null) {
                            // The request leaves the pending list before any work, so it is not
                            // retried even if signing fails below.
                            SignIntents.pending.remove(requestRecord);
                            // For get_public_key with an explicit account option, that account is
                            // used; otherwise, or if that lookup fails, the account is resolved
                            // from the request.
                            Account findAccount2 = (Intrinsics.areEqual(requestRecord.method, "get_public_key") && str20 != null) ? AccountStore.INSTANCE.findByPubkey(str20) : null;
                            if (findAccount2 == null) {
                                findAccount2 = NostrSignerUtils.resolveKey(requestRecord);
                            }
                            // With no account, a message naming the app is added and a null result
                            // is recorded for the request.
                            if (findAccount2 == null) {
                                arrayList5.add("No account for " + requestRecord.appName);
                                SignIntents.results.add(new SignEntry(requestRecord, null));
                            } else {
                                AccountStore allocator4 = AccountStore.INSTANCE;
                                // Connection records are keyed by the app key combined with the
                                // account pubkey.
                                BunkerRecord findRecord3 = allocator4.findRecord(AccountStore.keyFor(requestRecord.appKey, findAccount2.pubkey));
                                // A record is created when none exists, and always for
                                // get_public_key; its policy is the option policy, otherwise the
                                // existing record's policy, otherwise "manual", so a first
                                // connection with no option gets "manual".
                                if (Intrinsics.areEqual(requestRecord.method, "get_public_key") || findRecord3 == null) {
                                    String str24 = requestRecord.appKey;
                                    String str25 = findAccount2.pubkey;
                                    String str26 = requestRecord.appName;
                                    String recordPolicy;
                                    if (str21 == null) {
                                        recordPolicy = findRecord3 != null ? findRecord3.policy : null;
                                        if (recordPolicy == null) {
                                            recordPolicy = "manual";
                                        }
                                    } else {
                                        recordPolicy = str21;
                                    }
                                    findRecord3 = allocator4.createRecord(str24, str25, str26, recordPolicy);
                                }
                                // Only get_public_key stores the grants, each as an allowed
                                // permission with until 0 on the chosen record.
                                if (Intrinsics.areEqual(requestRecord.method, "get_public_key")) {
                                    Iterator it5 = arrayList4.iterator();
                                    while (it5.hasNext()) {
                                        Pair pair4 = (Pair) it5.next();
                                        AccountStore.INSTANCE.setPermission(findRecord3.id, (String) pair4.getFirst(), ((Number) pair4.getSecond()).intValue(), true, 0L);
                                    }
                                }
                                try {
                                    // Only after the operation succeeds are approval, usage and
                                    // the "approved" log written; approvals are remembered for
                                    // every method except get_public_key.
                                    SignResponse performOperation = NostrSignerUtils.performOperation(requestRecord, findAccount2);
                                    if (!Intrinsics.areEqual(requestRecord.method, "get_public_key")) {
                                        SignIntents.recordApproval(findRecord3.id, requestRecord, true, str22, until);
                                    }
                                    AccountStore allocator5 = AccountStore.INSTANCE;
                                    allocator5.markUsed(findRecord3.id);
                                    allocator5.record(findRecord3.id, requestRecord.method, requestRecord.kind(), "approved", NostrSignerUtils.getContentPreview(requestRecord));
                                    // Requests that came through the bunker carry pending, and
                                    // their response is delivered back to the client as well as
                                    // added to the results.
                                    if (requestRecord.pending != null) {
                                        BunkerManager.deliver(requestRecord, performOperation, null);
                                    }
                                    SignIntents.results.add(new SignEntry(requestRecord, performOperation));
                                } catch (Exception e5) {
                                    // On failure the error is logged with the exception message,
                                    // or an empty string when it is null.
                                    AccountStore allocator6 = AccountStore.INSTANCE;
                                    String str27 = findRecord3.id;
                                    String str28 = requestRecord.method;
                                    int kind2 = requestRecord.kind();
                                    String message = e5.getMessage();
                                    if (message == null) {
                                        message = "";
                                    }
                                    allocator6.record(str27, str28, kind2, "error", message);
                                    // Bunker clients receive the message or "error", and the
                                    // returned list gets the message or "Error"; a null message
                                    // therefore shows three different texts.
                                    if (requestRecord.pending != null) {
                                        String message2 = e5.getMessage();
                                        if (message2 == null) {
                                            message2 = "error";
                                        }
                                        BunkerManager.deliver(requestRecord, null, message2);
                                    }
                                    String message3 = e5.getMessage();
                                    arrayList5.add(message3 != null ? message3 : "Error");
                                    SignIntents.results.add(new SignEntry(requestRecord, null));
                                }
                            }
                        }
                    }
                }
                // The listener is called and results are flushed only after the lock is released.
                UpdateListener changeListener = SignIntents.updateListener;
                if (changeListener != null) {
                    changeListener.invoke();
                }
                signIntents.flush();
                // The returned list holds one message per failed or unresolved request; it is
                // empty when every matched request succeeded.
                return arrayList5;
            case 22:
                Object[] objArr23 = (Object[]) obj;
                Object obj13 = objArr23[0];
                Map map5 = (Map) objArr23[1];
                ReactApplicationContext context22 = this.module.getReactContext();
                NostrSignerUtils.initStorage(context22);
                SignIntents signIntents2 = SignIntents.INSTANCE;
                Object obj14 = map5.get("remember");
                String str29 = obj14 instanceof String ? (String) obj14 : null;
                if (str29 == null) {
                    str29 = "once";
                }
                Object obj15 = map5.get("until");
                // The ids list is passed on as it is, with remember defaulting to "once" and until
                // defaulting to 0 when missing or of the wrong type.
                signIntents2.resolve(context22, (List) obj13, str29, obj15 instanceof Number ? ((Number) obj15).longValue() : 0L);
                return Unit.INSTANCE;
            case 23:
                Object[] objArr24 = (Object[]) obj;
                String str30 = (String) objArr24[0];
                String str31 = (String) objArr24[1];
                NostrSignerUtils.initStorage(this.module.getReactContext());
                AccountStore allocator7 = AccountStore.INSTANCE;
                // The account list is rebuilt under the lock, with each account whose pubkey
                // matches replaced by a copy carrying the new name; an unknown pubkey saves the
                // list unchanged.
                synchronized (allocator7) {
                    List listAccounts = allocator7.listAccounts();
                    ArrayList arrayList6 = new ArrayList(CollectionsKt.collectionSizeOrDefault(listAccounts, 10));
                    Iterator it6 = listAccounts.iterator();
                    while (it6.hasNext()) {
                        Account account = (Account) it6.next();
                        if (account.pubkey.equals(str30)) {
                            // Only the name changes; the pubkey, secret key and creation time are
                            // copied over from the old account.
                            account = new Account(account.pubkey, str31, account.secretKey, account.createdAt);
                        }
                        arrayList6.add(account);
                    }
                    AccountStore.saveAccounts(new ArrayList(arrayList6));
                }
                return Unit.INSTANCE;
            case 24:
                NostrSignerUtils.initStorage(this.module.getReactContext());
                // Every stored account is turned into a map by the module, in store order.
                List<Account> listAccounts2 = AccountStore.INSTANCE.listAccounts();
                arrayList = new ArrayList(CollectionsKt.collectionSizeOrDefault(listAccounts2, 10));
                for (Account account2 : listAccounts2) {
                    arrayList.add(KinkoSignerModule.accountToMap(this.module, account2));
                }
                return arrayList;
            case 25:
                NostrSignerUtils.initStorage(this.module.getReactContext());
                List mutableList;
                synchronized (AccountStore.INSTANCE) {
                    // The records are copied under the lock and sorted outside it, so the sort
                    // does not hold the store lock.
                    mutableList = CollectionsKt.toMutableList(AccountStore.listRecords());
                }
                Iterable sortedRecords = CollectionsKt.sortedWith(mutableList, new SortComparator(11));
                ArrayList connectionMaps = new ArrayList(CollectionsKt.collectionSizeOrDefault(sortedRecords, 10));
                for (BunkerRecord bunkerRecord2 : (Iterable<BunkerRecord>) sortedRecords) {
                    connectionMaps.add(KinkoSignerModule.connectionToMap(this.module, bunkerRecord2));
                }
                return connectionMaps;
            case 26:
                Context reactContext3 = this.module.getReactContext();
                NostrSignerUtils.initStorage(reactContext3);
                BunkerManager bunkerManager4 = BunkerManager.instance;
                bunkerManager4.init(reactContext3);
                boolean enabled;
                synchronized (bunkerManager4) {
                    // The enabled flag is read under the manager's lock.
                    enabled = BunkerManager.enabled;
                }
                Pair pair5 = new Pair("enabled", Boolean.valueOf(enabled));
                // The service counts as running when a relay pool exists; this read is made
                // without the lock.
                Pair pair6 = new Pair("running", Boolean.valueOf(BunkerManager.relayPool != null));
                Pair pair7 = new Pair("killSwitch", NostrSignerUtils.isKillSwitchOn(reactContext3));
                List mutableList2;
                synchronized (bunkerManager4) {
                    // The configured relays are copied under the lock, so the returned list is a
                    // snapshot of them.
                    mutableList2 = CollectionsKt.toMutableList(BunkerManager.relays);
                }
                Pair pair8 = new Pair("relays", mutableList2);
                Pair pair9 = new Pair("defaultRelays", BunkerManager.DEFAULT_RELAYS);
                Iterable relayStatuses = BunkerManager.getRelayStatus();
                ArrayList arrayList8 = new ArrayList(CollectionsKt.collectionSizeOrDefault(relayStatuses, 10));
                Iterator it7 = relayStatuses.iterator();
                while (it7.hasNext()) {
                    RelayStatus relayStatus = (RelayStatus) it7.next();
                    // Each relay status becomes a map, with latency widened to Double.
                    arrayList8.add(MapsKt.mapOf(new Pair("url", relayStatus.url), new Pair("connected", relayStatus.connected), new Pair("latency", Double.valueOf((double) relayStatus.latency)), new Pair("sent", relayStatus.sent), new Pair("errors", relayStatus.errors)));
                }
                Pair pair10 = new Pair("status", arrayList8);
                List mutableList3;
                synchronized (BunkerManager.instance) {
                    // Invites are copied under the lock, and each one is returned with its URI
                    // built again from its fields.
                    mutableList3 = CollectionsKt.toMutableList(BunkerManager.invites);
                }
                ArrayList arrayList9 = new ArrayList(CollectionsKt.collectionSizeOrDefault(mutableList3, 10));
                for (BunkerSecret bunkerSecret : (List<BunkerSecret>) mutableList3) {
                    arrayList9.add(MapsKt.mapOf(new Pair("secret", bunkerSecret.secret), new Pair("pubkey", bunkerSecret.pubkey), new Pair("name", bunkerSecret.name), new Pair("createdAt", Double.valueOf((double) bunkerSecret.createdAt)), new Pair("uri", BunkerManager.instance.buildUri(bunkerSecret))));
                }
                return MapsKt.mapOf(pair5, pair6, pair7, pair8, pair9, pair10, new Pair("invites", arrayList9));
            case 27:
                ReactApplicationContext context27 = this.module.getReactContext();
                NostrSignerUtils.initStorage(context27);
                BunkerManager.instance.init(context27);
                // The result of reconnectAll is returned as it is.
                return BunkerManager.reconnectAll();
            default:
                // Every id not handled above, including negative ones, lists the pending requests
                // as maps of fourteen fields each.
                NostrSignerUtils.initStorage(this.module.getReactContext());
                Iterable pending = SignIntents.INSTANCE.pending();
                ArrayList arrayList10 = new ArrayList();
                for (BunkerRequest requestRecord2 : (Iterable<BunkerRequest>) pending) {
                    // The account may be null, and the account, accountUnknown and connected
                    // fields are derived from that result.
                    Account resolveKey = NostrSignerUtils.resolveKey(requestRecord2);
                    PendingRequest pendingRequest = requestRecord2.pending;
                    Pair[] pairArr = new Pair[14];
                    pairArr[0] = new Pair("id", requestRecord2.id);
                    pairArr[1] = new Pair("type", requestRecord2.method);
                    pairArr[2] = new Pair("kind", requestRecord2.kind());
                    pairArr[3] = new Pair("content", requestRecord2.content);
                    pairArr[4] = new Pair("pubkey", requestRecord2.pubkey);
                    pairArr[5] = new Pair("appKey", requestRecord2.appKey);
                    pairArr[6] = new Pair("appName", requestRecord2.appName);
                    // A request counts as web only when it has neither an origin nor a bunker
                    // pending handle, and as bunker whenever the pending handle is set.
                    pairArr[7] = new Pair("web", Boolean.valueOf(requestRecord2.origin == null && pendingRequest == null));
                    pairArr[8] = new Pair("bunker", Boolean.valueOf(pendingRequest != null));
                    pairArr[9] = new Pair("account", resolveKey != null ? resolveKey.pubkey : null);
                    // accountUnknown is true only when the request named an account hint that
                    // could not be resolved.
                    pairArr[10] = new Pair("accountUnknown", Boolean.valueOf(requestRecord2.accountHint != null && resolveKey == null));
                    // connected is true only when an account was resolved and a record exists for
                    // the app key and that account's pubkey.
                    pairArr[11] = new Pair("connected", Boolean.valueOf(resolveKey != null && AccountStore.INSTANCE.findRecord(AccountStore.keyFor(requestRecord2.appKey, resolveKey.pubkey)) != null));
                    String str32 = requestRecord2.paramsJson;
                    // Permissions stay empty when paramsJson is null or blank.
                    List emptyList = EmptyList.INSTANCE;
                    if (str32 != null && !StringsKt.isBlank(str32)) {
                        // permissions requested by the app, limited to supported types other than get_public_key
                        try {
                            JSONArray jSONArray = new JSONArray(str32);
                            // The indices run from 0 up to but not including the array length.
                            IndexRange indices = ArgChecks.until(0, jSONArray.length());
                            ArrayList requested = new ArrayList();
                            Iterator indexIterator = indices.iterator();
                            while (((IntIter) indexIterator).hasNext) {
                                JSONObject jSONObject = jSONArray.getJSONObject(((IntIter) indexIterator).nextInt());
                                String type = jSONObject.optString("type");
                                Pair requestedPermission;
                                if (NostrSignerUtils.supportedMethods.contains(type) && !Intrinsics.areEqual(type, "get_public_key")) {
                                    // A kind that is missing, or not convertible to an int,
                                    // becomes -1.
                                    requestedPermission = new Pair(type, Integer.valueOf(jSONObject.has("kind") ? jSONObject.optInt("kind", -1) : -1));
                                } else {
                                    requestedPermission = null;
                                }
                                if (requestedPermission != null) {
                                    requested.add(requestedPermission);
                                }
                            }
                            // toSet drops duplicate pairs while keeping the first-seen order, so
                            // two identical ("x", 1) entries appear once.
                            emptyList = CollectionsKt.toMutableList(CollectionsKt.toSet(requested));
                        } catch (Exception unused2) {
                        }
                    }
                    // Any parse error leaves the list empty, even if some entries were read before
                    // the error.
                    Iterable iterable = emptyList;
                    ArrayList arrayList11 = new ArrayList(CollectionsKt.collectionSizeOrDefault(iterable, 10));
                    Iterator it8 = iterable.iterator();
                    while (it8.hasNext()) {
                        Pair pair11 = (Pair) it8.next();
                        arrayList11.add(MapsKt.mapOf(new Pair("type", pair11.getFirst()), new Pair("kind", pair11.getSecond())));
                    }
                    pairArr[12] = new Pair("permissions", arrayList11);
                    // The receive time is widened to Double for the JavaScript side.
                    pairArr[13] = new Pair("receivedAt", Double.valueOf((double) requestRecord2.receivedAt));
                    arrayList10.add(MapsKt.mapOf(pairArr));
                }
                return arrayList10;
        }
    }
}
