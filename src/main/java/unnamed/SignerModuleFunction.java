/*
 * Implements the signer module's bridge functions as one Function2, with the mode chosen at
 * construction picking which handler invoke runs: modes 0 to 12, and a default for any other
 * value. invoke reads its second argument as the call's single input, a String, Boolean or List
 * depending on the mode. Every handler except mode 8 first runs NostrSignerUtils.initStorage on
 * the module's React context, and handlers that call methods on BunkerManager.instance call its
 * init with that context first. Account and record data live in the shared AccountStore.INSTANCE;
 * mode 8 reads only the package manager.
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
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import kotlin.Pair;
import kotlin.collections.CollectionsKt;
import kotlin.collections.MapsKt;
import kotlin.Unit;
import kotlin.jvm.functions.Function2;

public final class SignerModuleFunction implements Function2 {
    public final int mode;
    public final KinkoSignerModule module;

    public SignerModuleFunction(KinkoSignerModule signerModule, int i) {
        this.mode = i;
        this.module = signerModule;
    }

    public final Object invoke(Object obj, Object obj2) {
        switch (this.mode) {
            // Mode 0: marks the given string as the default account in AccountStore.
            case 0:
                Object[] objArr = (Object[]) obj;
                ((Argument) obj2).getClass();
                String str = (String) obj2;
                NostrSignerUtils.initStorage(this.module.getReactContext());
                AccountStore.INSTANCE.setDefault(str);
                return Unit.INSTANCE;
            // Mode 1: removes an account by key, first from the bunker manager, then its stored
            // records, then the account entry itself.
            case 1:
                Object[] objArr2 = (Object[]) obj;
                ((Argument) obj2).getClass();
                String str2 = (String) obj2;
                KinkoSignerModule signerModule = this.module;
                NostrSignerUtils.initStorage(signerModule.getReactContext());
                BunkerManager bunkerManager = BunkerManager.instance;
                ReactApplicationContext reactContext = signerModule.getReactContext();
                bunkerManager.init(reactContext);
                bunkerManager.removeAccount(str2);
                AccountStore.INSTANCE.removeRecords(str2);
                AccountStore.INSTANCE.dropAccount(str2);
                return Unit.INSTANCE;
            // Mode 2: looks the account up by pubkey and throws CodedException with code ERR_KINKO
            // and message "Unknown account" when none matches; otherwise Bech32-encodes its secret
            // key under the "nsec" prefix.
            case 2:
                Object[] objArr3 = (Object[]) obj;
                ((Argument) obj2).getClass();
                String str3 = (String) obj2;
                NostrSignerUtils.initStorage(this.module.getReactContext());
                Account findAccount = AccountStore.INSTANCE.findByPubkey(str3);
                if (findAccount == null) {
                    throw new CodedException("ERR_KINKO", "Unknown account", null);
                }
                SecureRandom secureRandom = NostrCrypto.random;
                Bech32.encode("nsec", findAccount.secretKey);
                return Unit.INSTANCE;
            // Mode 3: looks up a stored bunker record by the given string and, only if one exists,
            // converts it with connectionToMap; a missing record is not an error.
            case 3:
                Object[] objArr4 = (Object[]) obj;
                ((Argument) obj2).getClass();
                String str4 = (String) obj2;
                KinkoSignerModule signerModule2 = this.module;
                NostrSignerUtils.initStorage(signerModule2.getReactContext());
                BunkerRecord findRecord = AccountStore.INSTANCE.findRecord(str4);
                if (findRecord != null) {
                    KinkoSignerModule.connectionToMap(signerModule2, findRecord);
                }
                return Unit.INSTANCE;
            // Mode 4: creates a new account from the given string and a freshly generated 32-byte
            // secret key, then converts it with accountToMap.
            case 4:
                Object[] objArr5 = (Object[]) obj;
                ((Argument) obj2).getClass();
                String str5 = (String) obj2;
                KinkoSignerModule signerModule3 = this.module;
                NostrSignerUtils.initStorage(signerModule3.getReactContext());
                try {
                    AccountStore accountStore = AccountStore.INSTANCE;
                    SecureRandom secureRandom2 = NostrCrypto.random;
                    byte[] bArr;
                    Secp256k1Api secp256k1Api;
                    // Draw random 32-byte keys until one is accepted as valid.
                    do {
                        // A new array is allocated on every draw, so a rejected key never carries
                        // into the next round; the bytes come from the shared SecureRandom in
                        // NostrCrypto.
                        bArr = new byte[32];
                        NostrCrypto.random.nextBytes(bArr);
                        secp256k1Api = Secp256k1Holder.api;
                        secp256k1Api.getClass();
                    } while (!secp256k1Api.curve.isSecKeyValid(bArr));
                    KinkoSignerModule.accountToMap(signerModule3, accountStore.createAccount(str5, bArr));
                } catch (Exception e) {
                    // Any exception from key generation, account creation or conversion is handed
                    // to wrapError along with the module.
                    KinkoSignerModule.wrapError(signerModule3, e);
                    throw null;
                }
                return Unit.INSTANCE;
            // Mode 5: deletes the stored record for the given string. Before that, if the record
            // exists and its key starts with "nip46:", the bunker manager is initialized and
            // addClient receives that key and the record's appPubkey; deleteRecord runs whether or
            // not a record was found.
            case 5:
                Object[] objArr6 = (Object[]) obj;
                ((Argument) obj2).getClass();
                String str6 = (String) obj2;
                KinkoSignerModule signerModule4 = this.module;
                NostrSignerUtils.initStorage(signerModule4.getReactContext());
                AccountStore allocator = AccountStore.INSTANCE;
                BunkerRecord findRecord2 = allocator.findRecord(str6);
                if (findRecord2 != null) {
                    String str7 = findRecord2.key;
                    if (StringUtils.startsWith(str7, "nip46:", false)) {
                        BunkerManager bunkerManager2 = BunkerManager.instance;
                        ReactApplicationContext reactContext2 = signerModule4.getReactContext();
                        bunkerManager2.init(reactContext2);
                        bunkerManager2.addClient(str7, findRecord2.appPubkey);
                    }
                }
                allocator.deleteRecord(str6);
                return Unit.INSTANCE;
            // Mode 6: turns each permission rule for the given account into a map of type, kind,
            // allow and until, with kind boxed as Integer and until as Double.
            case 6:
                Object[] objArr7 = (Object[]) obj;
                ((Argument) obj2).getClass();
                String str8 = (String) obj2;
                NostrSignerUtils.initStorage(this.module.getReactContext());
                List references = AccountStore.INSTANCE.listPermissions(str8);
                // collectionSizeOrDefault presizes the list to the rule count, or to 10 if the
                // result is not a Collection.
                ArrayList arrayList = new ArrayList(CollectionsKt.collectionSizeOrDefault(references, 10));
                Iterator it = references.iterator();
                while (it.hasNext()) {
                    PermissionRule permissionRule = (PermissionRule) it.next();
                    arrayList.add(MapsKt.mapOf(new Pair("type", permissionRule.type), new Pair("kind", Integer.valueOf(permissionRule.kind)), new Pair("allow", permissionRule.allow), new Pair("until", Double.valueOf(permissionRule.until))));
                }
                return Unit.INSTANCE;
            // Mode 7: clears the stored log for the given string.
            case 7:
                Object[] objArr8 = (Object[]) obj;
                ((Argument) obj2).getClass();
                String str9 = (String) obj2;
                NostrSignerUtils.initStorage(this.module.getReactContext());
                AccountStore.INSTANCE.clearLog(str9);
                return Unit.INSTANCE;
            // Mode 8: for a package name, builds a map with the app's label and its icon as a PNG
            // data URI. Any failure, such as an unknown package raising
            // PackageManager.NameNotFoundException, is caught inside this case, so the handler
            // still returns normally.
            case 8:
                Object[] objArr9 = (Object[]) obj;
                ((Argument) obj2).getClass();
                String str10 = (String) obj2;
                PackageManager packageManager = this.module.getReactContext().getPackageManager();
                try {
                    ApplicationInfo applicationInfo = packageManager.getApplicationInfo(str10, 0);
                    applicationInfo.getClass();
                    Drawable applicationIcon = packageManager.getApplicationIcon(applicationInfo);
                    applicationIcon.getClass();
                    // The icon is rendered at a fixed 96 by 96 pixels whatever its native size;
                    // setBounds below makes the drawable fill the whole bitmap, since a drawable
                    // paints only within its bounds.
                    Bitmap createBitmap = Bitmap.createBitmap(96, 96, Bitmap.Config.ARGB_8888);
                    createBitmap.getClass();
                    applicationIcon.setBounds(0, 0, 96, 96);
                    Canvas canvas = new Canvas(createBitmap);
                    applicationIcon.draw(canvas);
                    ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
                    createBitmap.compress(Bitmap.CompressFormat.PNG, 100, byteArrayOutputStream);
                    // The PNG bytes are Base64-encoded and prefixed with "data:image/png;base64,"
                    // to form the icon string.
                    byte[] byteArray = byteArrayOutputStream.toByteArray();
                    MapsKt.mapOf(new Pair("label", packageManager.getApplicationLabel(applicationInfo).toString()), new Pair("icon", "data:image/png;base64," + Base64.encodeToString(byteArray, 2)));
                } catch (Exception unused) {
                }
                return Unit.INSTANCE;
            // Mode 9: switches the bunker on or off. The flag is stored and saved first, then
            // BunkerService is started through ServiceLauncher when enabled or stopped with
            // stopService when disabled.
            case 9:
                Object[] objArr10 = (Object[]) obj;
                boolean booleanValue = ((Boolean) (Object) ((Argument) obj2)).booleanValue();
                Context reactContext3 = this.module.getReactContext();
                NostrSignerUtils.initStorage(reactContext3);
                BunkerManager bunkerManager3 = BunkerManager.instance;
                bunkerManager3.init(reactContext3);
                // Locking the manager keeps the flag write and the save together with respect to
                // other code synchronized on the same instance.
                synchronized (bunkerManager3) {
                    BunkerManager.enabled = booleanValue;
                    BunkerManager.save();
                }
                if (booleanValue) {
                    int i = BunkerService.DEFAULT_FLAG;
                    ServiceLauncher.start(reactContext3);
                } else {
                    int i2 = BunkerService.DEFAULT_FLAG;
                    reactContext3.stopService(new Intent(reactContext3, (Class<?>) BunkerService.class));
                }
                return Unit.INSTANCE;
            // Mode 10: passes the given list to the bunker manager's setRelays after storage and
            // manager init.
            case 10:
                Object[] objArr11 = (Object[]) obj;
                ((Argument) obj2).getClass();
                List list = (List) obj2;
                BunkerManager bunkerManager4 = BunkerManager.instance;
                ReactApplicationContext reactContext4 = this.module.getReactContext();
                NostrSignerUtils.initStorage(reactContext4);
                bunkerManager4.init(reactContext4);
                bunkerManager4.setRelays(list);
                return Unit.INSTANCE;
            // Mode 11: revokes the invite identified by the given string through the bunker
            // manager.
            case 11:
                Object[] objArr12 = (Object[]) obj;
                ((Argument) obj2).getClass();
                String str11 = (String) obj2;
                BunkerManager bunkerManager5 = BunkerManager.instance;
                ReactApplicationContext reactContext5 = this.module.getReactContext();
                NostrSignerUtils.initStorage(reactContext5);
                bunkerManager5.init(reactContext5);
                bunkerManager5.revokeInvite(str11);
                return Unit.INSTANCE;
            // Mode 12: parses a connection string with BunkerManager.parseNostrConnect and builds
            // a map of client pubkey, relays, name, url, permissions and hasSecret; a parse
            // failure goes to wrapError.
            case 12:
                Object[] objArr13 = (Object[]) obj;
                ((Argument) obj2).getClass();
                String str12 = (String) obj2;
                BunkerManager bunkerManager6 = BunkerManager.instance;
                KinkoSignerModule signerModule5 = this.module;
                ReactApplicationContext reactContext6 = signerModule5.getReactContext();
                NostrSignerUtils.initStorage(reactContext6);
                bunkerManager6.init(reactContext6);
                try {
                    ConnectParams parseNostrConnect = BunkerManager.parseNostrConnect(str12);
                    Iterable permissions = parseNostrConnect.permissions;
                    ArrayList permissionList = new ArrayList(CollectionsKt.collectionSizeOrDefault(permissions, 10));
                    Iterator it2 = permissions.iterator();
                    while (it2.hasNext()) {
                        Pair permissionPair = (Pair) it2.next();
                        // Each permission pair becomes a map with its first element as type and
                        // its second as kind.
                        permissionList.add(MapsKt.mapOf(new Pair("type", permissionPair.getFirst()), new Pair("kind", permissionPair.getSecond())));
                    }
                    // Only whether a secret was present is exposed, as hasSecret; the secret value
                    // itself is not put in the map.
                    MapsKt.mapOf(new Pair("client", parseNostrConnect.clientPubkey), new Pair("relays", parseNostrConnect.relays), new Pair("name", parseNostrConnect.name), new Pair("url", parseNostrConnect.url), new Pair("hasSecret", Boolean.valueOf(parseNostrConnect.secret != null)), new Pair("permissions", permissionList));
                } catch (Exception e2) {
                    KinkoSignerModule.wrapError(signerModule5, e2);
                    throw null;
                }
                return Unit.INSTANCE;
            // Default, for any other mode: stores the kill-switch flag from the Boolean argument,
            // then notifies BunkerManager's listeners.
            default:
                Object[] objArr14 = (Object[]) obj;
                boolean booleanValue2 = ((Boolean) (Object) ((Argument) obj2)).booleanValue();
                ReactApplicationContext reactContext7 = this.module.getReactContext();
                NostrSignerUtils.initStorage(reactContext7);
                NostrSignerUtils.setKillSwitch(reactContext7, booleanValue2);
                BunkerManager bunkerManager7 = BunkerManager.instance;
                BunkerManager.notifyListeners();
                return Unit.INSTANCE;
        }
    }
}
