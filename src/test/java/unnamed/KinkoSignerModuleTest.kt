/*
 * Exercises KinkoSignerModule by building it as Expo does and invoking its definition's functions
 * by name with argument lists, as the JS bridge passes them, so numeric arguments arrive as
 * Double. Before each test the static storage and context fields of AccountStore, NostrSignerUtils
 * and BunkerManager are cleared and open() builds a new module, so state comes back only from what
 * was stored. storeSurvivesRestart repeats that reopening to check that accounts, apps, rules and
 * the log persist. Events the module sends to JS are captured by name in events. App records are
 * created directly through AccountStore.createRecord.
 */
package unnamed

import android.app.Application
import android.content.Intent
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.graphics.drawable.ColorDrawable
import android.os.PowerManager
import android.provider.Settings
import android.util.Base64
import com.facebook.react.bridge.ReactApplicationContext
import expo.modules.kotlin.AppContext
import expo.modules.kotlin.exception.CodedException
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** The KinkoSigner module's account, app, permission, log and battery functions, called as JS calls them. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class KinkoSignerModuleTest {
    companion object {
        /**
         * The same key pair as NostrCryptoTest's SEC1 and PUB1, in hex and bech32 forms.
         */
        const val SEC = "7f4c11a9742721d66e40e321ca50b682c27f7422190c14a187525e69e604836a"
        const val NSEC = "nsec10axpr2t5yusavmjquvsu559kstp87apzryxpfgv82f0xnesysd4qhf033m"
        const val PUB = "7cef86754ddf07395c289c30fe31219de938c6d707d6b478a8682fc75795e8b9"
        const val NPUB = "npub10nhcva2dmurnjhpgnsc0uvfpnh5n33khqlttg79gdqhuw4u4azusru96r6"
    }

    private val app: Application = RuntimeEnvironment.getApplication()
    private val events = ArrayList<String>()
    /**
     * Maps each JS-visible function name to its body, which takes the call's argument list.
     */
    private lateinit var functions: Map<String, (List<Any?>) -> Any?>

    @Before
    fun start() {
        // Statics outlive a test, as they would a restart: each test starts with its own files.
        AccountStore.storageDir = null
        NostrSignerUtils.appContext = null
        NostrSignerUtils.killSwitch = null
        BunkerManager.appContext = null
        BunkerManager.loaded = false
        open()
    }

    /** Creates the module as Expo does: its context, its definition, then OnCreate. */
    private fun open() {
        val module = KinkoSignerModule()
        // Only event names are recorded; the event bodies are ignored.
        module.appContext = AppContext(ReactApplicationContext(app)) { name, _ -> events.add(name) }
        // onCreate runs before any function is called, as it would under Expo.
        functions = module.definition().apply { onCreate() }.functions
    }

    private fun call(name: String, vararg args: Any?) = functions.getValue(name)(args.toList())
    /**
     * Unchecked cast: the list functions tested here return lists of string-keyed maps.
     */
    private fun list(name: String, vararg args: Any?) = call(name, *args) as List<Map<String, Any?>>
    private fun create(name: String) = call("createAccount", name) as Map<String, Any?>
    /**
     * The record's display name is its app key; the returned id is what the app functions take.
     */
    private fun record(appKey: String, account: Map<String, Any?>, policy: String = "manual") =
        AccountStore.createRecord(appKey, account["pubkey"] as String, appKey, policy).id

    @Test
    fun createAccount() {
        val a = create("Alice")
        assertEquals("Alice", a["name"])
        assertEquals(Bech32.encode("npub", HexUtil.fromHex(a["pubkey"] as String)), a["npub"])
        // Timestamps come back as Double, the number type JS receives.
        assertTrue(a["createdAt"] is Double)
    }

    @Test
    fun getAccounts() {
        create("Alice")
        create("Bob")
        // Accounts are listed in creation order when none has been made default.
        assertEquals(listOf("Alice", "Bob"), list("getAccounts").map { it["name"] })
    }

    @Test
    fun importAccount() {
        assertEquals(PUB, (call("importAccount", NSEC, "n") as Map<*, *>)["pubkey"])
        call("deleteAccount", PUB)
        // Hex input is accepted in upper case.
        assertEquals(PUB, (call("importAccount", SEC.uppercase(), "h") as Map<*, *>)["pubkey"])
        // A malformed bech32 string, a short hex string and an all-zero hex key must each fail
        // with code ERR_KINKO.
        for (bad in listOf("nsec1nope", "abc", "00".repeat(32))) {
            try {
                call("importAccount", bad, "x")
                // Reached only if the import wrongly succeeded; the AssertionError is not a
                // CodedException, so it is not caught.
                throw AssertionError(bad)
            } catch (e: CodedException) {
                assertEquals("ERR_KINKO", e.code)
            }
        }
    }

    @Test
    fun isValidSecretAndNpub() {
        assertEquals(true, call("isValidSecret", NSEC))
        assertEquals(true, call("isValidSecret", SEC))
        assertEquals(false, call("isValidSecret", "00".repeat(32)))
        assertEquals(NPUB, call("npub", PUB))
    }

    @Test
    fun renameAccount() {
        val a = create("Alice")
        call("renameAccount", a["pubkey"], "Carol")
        assertEquals("Carol", list("getAccounts").single()["name"])
    }

    @Test
    fun makeDefaultAccount() {
        create("Alice")
        val b = create("Bob")
        call("makeDefaultAccount", b["pubkey"])
        // The default account moves to the front and the others keep their order.
        assertEquals(listOf("Bob", "Alice"), list("getAccounts").map { it["name"] })
        val request = BunkerRequest("1", null, "get_public_key", null, null, null, "com.example", "Example", "com.example",
            null, null, null, null)
        // resolveKey picks the account just made default for this request.
        assertEquals(b["pubkey"], NostrSignerUtils.resolveKey(request).pubkey)
    }

    @Test
    fun exportNsec() {
        val a = create("Alice")
        val nsec = call("exportNsec", a["pubkey"]) as String
        call("deleteAccount", a["pubkey"])
        // Export, delete and reimport give back the same pubkey, so exportNsec returns the
        // account's real secret.
        assertEquals(a["pubkey"], (call("importAccount", nsec, "Alice") as Map<*, *>)["pubkey"])
    }

    @Test
    fun deleteAccount() {
        val a = create("Alice")
        val b = create("Bob")
        record("com.example", a)
        val kept = record("com.example", b)
        // Deleting an account removes its app records but leaves those of other accounts.
        call("deleteAccount", a["pubkey"])
        assertEquals(listOf("Bob"), list("getAccounts").map { it["name"] })
        assertEquals(listOf(kept), list("getApps").map { it["id"] })
    }

    @Test
    fun getAppsAndGetApp() {
        val a = create("Alice")
        val first = record("com.first", a)
        // The pause gives the two records distinct creation times, since getApps lists the newest
        // first.
        Thread.sleep(2)
        val web = record("web:example.org", a)
        val apps = list("getApps")
        assertEquals(listOf(web, first), apps.map { it["id"] })
        // The "web:" key prefix marks the newest record as a web app.
        assertEquals(true, apps[0]["web"])
        val app = call("getApp", first) as Map<*, *>
        assertEquals("com.first", app["key"])
        assertEquals(a["pubkey"], app["pubkey"])
        assertEquals(emptyList<String>(), app["relays"])
        // An unknown id gives null rather than an error.
        assertNull(call("getApp", "nope"))
    }

    @Test
    fun updateApp() {
        val id = record("com.example", create("Alice"))
        // A null argument leaves that field unchanged: the first call renames only, the second
        // sets only the policy.
        call("updateApp", id, "Renamed", null)
        call("updateApp", id, null, "basic")
        val app = call("getApp", id) as Map<*, *>
        assertEquals("Renamed", app["name"])
        assertEquals("basic", app["policy"])
    }

    @Test
    fun deleteApp() {
        val id = record("com.example", create("Alice"))
        call("setPermission", id, "sign_event", 1.0, true, 0.0)
        call("deleteApp", id)
        assertNull(call("getApp", id))
        // Deleting an app also deletes its permissions.
        assertEquals(0, list("getPermissions", id).size)
    }

    @Test
    fun getAppInfo() {
        val info = PackageInfo().apply {
            packageName = "com.example"
            applicationInfo = ApplicationInfo().apply { packageName = "com.example"; nonLocalizedLabel = "Example" }
        }
        shadowOf(app.packageManager).installPackage(info)
        // The icon gives getAppInfo a drawable to encode as a PNG data URI.
        shadowOf(app.packageManager).setApplicationIcon("com.example", ColorDrawable(0xff00ff00.toInt()))
        val result = call("getAppInfo", "com.example") as Map<*, *>
        assertEquals("Example", result["label"])
        val icon = result["icon"] as String
        assertTrue(icon.startsWith("data:image/png;base64,"))
        assertTrue(Base64.decode(icon.substringAfter(","), Base64.NO_WRAP).isNotEmpty())
        // A package that is not installed gives null.
        assertNull(call("getAppInfo", "com.unknown"))
    }

    @Test
    fun permissions() {
        val id = record("com.example", create("Alice"))
        call("setPermission", id, "sign_event", 1.0, true, 1700000000000.9)
        call("setPermission", id, "sign_event", -1.0, false, 0.0)
        call("setPermission", id, "sign_event", 1.0, false, 0.0)
        // Setting a type and kind again replaces the rule, so three calls leave two rules; kind 1
        // ends with allow false and until 0. Kind -1 is listed first, kinds come back as Int and
        // until as Double.
        assertEquals(listOf(mapOf("type" to "sign_event", "kind" to -1, "allow" to false, "until" to 0.0),
            mapOf("type" to "sign_event", "kind" to 1, "allow" to false, "until" to 0.0)), list("getPermissions", id))
        // The kind arrives as Double and deletes only the rule with that kind.
        call("deletePermission", id, "sign_event", -1.0)
        assertEquals(listOf(1), list("getPermissions", id).map { it["kind"] })
        // Checks only that these kinds are in the basic set, not that they are all of it.
        assertTrue((call("basicKinds") as Set<*>).containsAll(listOf(1, 7, 30078)))
    }

    @Test
    fun log() {
        val a = create("Alice")
        val one = record("com.one", a)
        val two = record("com.two", a)
        AccountStore.record(one, "sign_event", 1, "approved", "hi")
        AccountStore.record(two, "get_public_key", -1, "approved", "")
        AccountStore.record(one, "nip44_encrypt", -1, "error", "boom")
        // getLog takes an app id and a count and lists newest first, so a count of 1 gives app
        // one's last entry.
        assertEquals(listOf("nip44_encrypt"), list("getLog", one, 1.0).map { it["type"] })
        assertEquals(listOf("nip44_encrypt", "sign_event"), list("getLog", one, 10.0).map { it["type"] })
        // A null app id lists all apps: one's error, two's entry, then one's first entry.
        assertEquals(listOf(one, two, one), list("getLog", null, 10.0).map { it["appId"] })
        call("clearLog", one)
        assertEquals(listOf(two), list("getLog", null, 10.0).map { it["appId"] })
        // A null app id clears the whole log.
        call("clearLog", null)
        assertEquals(0, list("getLog", null, 10.0).size)
    }

    @Test
    fun battery() {
        // Robolectric's power manager starts out not ignoring optimizations for this package.
        assertEquals(false, call("isIgnoringBatteryOptimizations"))
        shadowOf(app.getSystemService(PowerManager::class.java)).setIgnoringBatteryOptimizations(app.packageName, true)
        assertEquals(true, call("isIgnoringBatteryOptimizations"))
        // The request starts the system settings screen for this package; NEW_TASK is needed
        // because it is started from the application context, not an activity.
        assertEquals(true, call("requestIgnoreBatteryOptimizations"))
        val intent = shadowOf(app).nextStartedActivity
        assertEquals(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS, intent.action)
        assertEquals("package:" + app.packageName, intent.dataString)
        assertTrue(intent.flags and Intent.FLAG_ACTIVITY_NEW_TASK != 0)
    }

    @Test
    fun eventsReachJs() {
        // Empty ids and arguments still emit onPendingChanged; setKillSwitch then emits
        // onBunkerChanged, in that order.
        call("approve", emptyList<String>(), emptyMap<String, Any?>())
        call("setKillSwitch", false)
        assertEquals(listOf("onPendingChanged", "onBunkerChanged"), events)
    }

    @Test
    fun storeSurvivesRestart() {
        val a = create("Alice")
        create("Bob")
        call("makeDefaultAccount", create("Carol")["pubkey"])
        val id = record("com.example", a, "basic")
        call("setPermission", id, "nip44_encrypt", -1.0, true, 0.0)
        AccountStore.record(id, "sign_event", 1, "approved", "hi")
        // Only the storage directory is cleared before reopening, so everything checked below must
        // be read back from files.
        AccountStore.storageDir = null
        open()
        // Carol, the default, comes first, and the rest keep creation order.
        assertEquals(listOf("Carol", "Alice", "Bob"), list("getAccounts").map { it["name"] })
        assertEquals("basic", (call("getApp", id) as Map<*, *>)["policy"])
        assertEquals(listOf("nip44_encrypt"), list("getPermissions", id).map { it["type"] })
        assertEquals(listOf("hi"), list("getLog", id, 5.0).map { it["detail"] })
        // Parsing the exported nsec gives Alice's pubkey, so the secret itself survived the
        // restart.
        assertEquals(a["pubkey"], NostrCrypto.publicKeyFromSecret(NostrCrypto.secretKeyFromInput(call("exportNsec", a["pubkey"]) as String)))
    }
}
