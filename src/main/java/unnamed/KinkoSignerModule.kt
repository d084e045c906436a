/*
 * Exposes a native module named KinkoSigner to JavaScript for accounts, app connections,
 * permissions, logs, the bunker and pending sign requests. Most async functions pass their
 * arguments to BunkerBridge under a fixed case number and turn any exception into a CodedException
 * with code ERR_KINKO through wrapError. A few synchronous functions answer directly from
 * NostrCrypto, Bech32, NostrSignerUtils or the Android PowerManager. OnCreate installs listeners
 * on SignIntents and BunkerManager, and OnDestroy removes them. The events those listeners send
 * carry empty payloads, so the current state has to be read back through the getters.
 */
package unnamed

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.PowerManager
import android.provider.Settings
import com.facebook.react.bridge.ReactApplicationContext
import expo.modules.kotlin.exception.CodedException
import expo.modules.kotlin.modules.Module
import expo.modules.kotlin.modules.ModuleDefinition

/**
 * Holds no state of its own beyond what Expo provides; each JS call is routed either to
 * BunkerBridge or to a direct library call.
 */
class KinkoSignerModule : Module() {
    companion object {
        // BunkerBridge reaches the private helpers through these.
        @JvmStatic fun accountToMap(module: KinkoSignerModule, a: Account) = module.accountToMap(a)
        @JvmStatic fun connectionToMap(module: KinkoSignerModule, c: BunkerRecord) = module.connectionToMap(c)
        /**
         * The Nothing return type means a call never returns normally, so BunkerBridge can use it
         * as the last expression of a catch block or branch.
         */
        @JvmStatic fun wrapError(module: KinkoSignerModule, e: Exception): Nothing = module.wrapError(e)
    }

    /** Runs the function's body, case n of BunkerBridge, with the JS arguments in call order. */
    private fun bridge(n: Int, vararg args: Any?) = BunkerBridge(this, n).invoke(args)

    /**
     * createdAt becomes a Double because JS numbers are doubles. npub is the hex pubkey decoded to
     * bytes and Bech32-encoded with the "npub" prefix.
     */
    private fun accountToMap(a: Account): Map<String, Any?> = mapOf(
        "pubkey" to a.pubkey,
        "npub" to Bech32.encode("npub", HexUtil.fromHex(a.pubkey)),
        "name" to a.name,
        "createdAt" to a.createdAt.toDouble(),
    )

    /**
     * The two flags come only from the key prefix. For key "nip46:abc", nip46 is true, web is
     * false, and the session lookup uses "abc". For key "web:x", web is true, and removePrefix
     * leaves the key unchanged for the lookup. With no matching session, relays is an empty list.
     */
    private fun connectionToMap(c: BunkerRecord): Map<String, Any?> {
        val webMarker = c.key.startsWith("web:")
        val nip46Marker = c.key.startsWith("nip46:")
        val session = BunkerManager.instance.findClient(c.key.removePrefix("nip46:"), c.appPubkey)
        return mapOf(
            "id" to c.id,
            "key" to c.key,
            "pubkey" to c.appPubkey,
            "name" to c.name,
            "policy" to c.policy,
            "createdAt" to c.createdAt.toDouble(),
            "lastUsed" to c.lastClockVal.toDouble(),
            "web" to webMarker,
            "nip46" to nip46Marker,
            "relays" to (session?.relays ?: emptyList<String>()),
        )
    }

    /**
     * When the exception has no message, its toString is used instead. The original exception is
     * kept as the cause.
     */
    private fun wrapError(e: Exception): Nothing =
        throw CodedException("ERR_KINKO", e.message ?: e.toString(), e)

    override fun definition() = ModuleDefinition {
        Name("KinkoSigner")

        // These names must match the strings passed to sendEvent in OnCreate, or the events are
        // not delivered.
        Events("onPendingChanged", "onBunkerChanged")

        // The listeners are stored in static fields on SignIntents and BunkerManager, so a later
        // module instance replaces the listener set by an earlier one.
        OnCreate {
            // Forward store changes to JS
            SignIntents.updateListener = UpdateListener { sendEvent("onPendingChanged", emptyMap<String, Any?>()) }
            BunkerManager.updateListener = UpdateListener { sendEvent("onBunkerChanged", emptyMap<String, Any?>()) }
        }

        // Clearing the fields stops the stores from calling sendEvent on this module after it is
        // gone.
        OnDestroy {
            SignIntents.updateListener = null
            BunkerManager.updateListener = null
        }

        // ===== 账户 =====
        AsyncFunction("getAccounts") {
            // Every AsyncFunction in this module has this shape: the bridge call inside a try,
            // with wrapError turning any Exception into an ERR_KINKO CodedException.
            try {
                bridge(24)
            } catch (e: Exception) { wrapError(e) }
        }

        AsyncFunction("createAccount") { name: String ->
            try {
                bridge(8, name)
            } catch (e: Exception) { wrapError(e) }
        }

        AsyncFunction("importAccount") { secret: String, name: String ->
            try {
                bridge(18, secret, name)
            } catch (e: Exception) { wrapError(e) }
        }

        AsyncFunction("renameAccount") { pubkey: String, name: String ->
            try {
                bridge(23, pubkey, name)
            } catch (e: Exception) { wrapError(e) }
        }

        AsyncFunction("makeDefaultAccount") { pubkey: String ->
            try {
                bridge(0, pubkey)
            } catch (e: Exception) { wrapError(e) }
        }

        AsyncFunction("deleteAccount") { pubkey: String ->
            try {
                bridge(1, pubkey)
            } catch (e: Exception) { wrapError(e) }
        }

        AsyncFunction("exportNsec") { pubkey: String ->
            try {
                bridge(2, pubkey)
            } catch (e: Exception) { wrapError(e) }
        }

        // Runs synchronously. It returns true only when secretKeyFromInput yields a non-null key.
        Function("isValidSecret") { secret: String ->
            NostrCrypto.secretKeyFromInput(secret) != null
        }

        // Not wrapped in wrapError, so a decoding failure here does not carry the ERR_KINKO code.
        Function("npub") { pubkey: String ->
            Bech32.encode("npub", HexUtil.fromHex(pubkey))
        }

        AsyncFunction("getApps") {
            try {
                bridge(25)
            } catch (e: Exception) { wrapError(e) }
        }

        AsyncFunction("getApp") { key: String ->
            try {
                bridge(3, key)
            } catch (e: Exception) { wrapError(e) }
        }

        // name and policy are nullable and are passed to the bridge as null when JS omits them.
        AsyncFunction("updateApp") { key: String, name: String?, policy: String? ->
            try {
                bridge(4, key, name, policy)
            } catch (e: Exception) { wrapError(e) }
        }

        AsyncFunction("deleteApp") { key: String ->
            try {
                bridge(5, key)
            } catch (e: Exception) { wrapError(e) }
        }

        AsyncFunction("getPermissions") { key: String ->
            try {
                bridge(6, key)
            } catch (e: Exception) { wrapError(e) }
        }

        AsyncFunction("setPermission") { key: String, type: String, kind: Int, allow: Boolean, until: Double ->
            try {
                // JS passes numbers as Double; BunkerBridge's cast to long drops any fraction, for example
                // 1700000000.9 becomes 1700000000.
                bridge(7, key, type, kind, allow, until)
            } catch (e: Exception) { wrapError(e) }
        }

        AsyncFunction("deletePermission") { key: String, type: String, kind: Int ->
            try {
                bridge(9, key, type, kind)
            } catch (e: Exception) { wrapError(e) }
        }

        // key may be null, and limit is passed through unchanged.
        AsyncFunction("getLog") { key: String?, limit: Int ->
            try {
                bridge(10, key, limit)
            } catch (e: Exception) { wrapError(e) }
        }

        AsyncFunction("clearLog") { key: String? ->
            try {
                bridge(11, key)
            } catch (e: Exception) { wrapError(e) }
        }

        // Returns NostrSignerUtils.allowedKinds directly, with no conversion.
        Function<Any>("basicKinds") {
            NostrSignerUtils.allowedKinds
        }

        AsyncFunction("getAppInfo") { key: String ->
            try {
                bridge(12, key)
            } catch (e: Exception) { wrapError(e) }
        }

        AsyncFunction("getBunker") {
            try {
                bridge(26)
            } catch (e: Exception) { wrapError(e) }
        }

        AsyncFunction("setBunkerEnabled") { enabled: Boolean ->
            try {
                bridge(13, enabled)
            } catch (e: Exception) { wrapError(e) }
        }

        AsyncFunction("setBunkerRelays") { relays: List<String> ->
            try {
                bridge(14, relays)
            } catch (e: Exception) { wrapError(e) }
        }

        AsyncFunction("createBunker") { pubkey: String, name: String, policy: String ->
            try {
                bridge(15, pubkey, name, policy)
            } catch (e: Exception) { wrapError(e) }
        }

        AsyncFunction("deleteBunkerInvite") { secret: String ->
            try {
                bridge(16, secret)
            } catch (e: Exception) { wrapError(e) }
        }

        AsyncFunction("parseNostrConnect") { uri: String ->
            try {
                bridge(17, uri)
            } catch (e: Exception) { wrapError(e) }
        }

        AsyncFunction("pairNostrConnect") { uri: String, pubkey: String, policy: String, permissions: List<Map<String, Any?>> ->
            try {
                bridge(19, uri, pubkey, policy, permissions)
            } catch (e: Exception) { wrapError(e) }
        }

        AsyncFunction("setKillSwitch") { on: Boolean ->
            try {
                bridge(20, on)
            } catch (e: Exception) { wrapError(e) }
        }

        AsyncFunction("reconnectBunker") {
            try {
                bridge(27)
            } catch (e: Exception) { wrapError(e) }
        }

        // Throws ERR_NO_CONTEXT through getReactContext when the React context is missing.
        // Otherwise it returns the PowerManager answer for this package.
        Function<Any>("isIgnoringBatteryOptimizations") {
            val ctx = getReactContext()
            val pm = ctx.getSystemService(Context.POWER_SERVICE) as PowerManager
            pm.isIgnoringBatteryOptimizations(ctx.packageName)
        }

        Function<Any>("requestIgnoreBatteryOptimizations") {
            val ctx = getReactContext()
            // The package URI points the system dialog at this app.
            val intent = Intent(
                Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS,
                Uri.parse("package:" + ctx.packageName)
            ).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            ctx.startActivity(intent)
            // Returns true once the settings activity has been started. It does not report whether
            // the user granted the exemption.
            true
        }

        AsyncFunction("getPending") {
            try {
                bridge(28)
            } catch (e: Exception) { wrapError(e) }
        }

        // ids and options are passed to the bridge unchanged.
        AsyncFunction("approve") { ids: List<String>, options: Map<String, Any?> ->
            try {
                bridge(21, ids, options)
            } catch (e: Exception) { wrapError(e) }
        }

        AsyncFunction("reject") { ids: List<String>, options: Map<String, Any?> ->
            try {
                bridge(22, ids, options)
            } catch (e: Exception) { wrapError(e) }
        }
    }

    /**
     * Both battery functions depend on this. It throws instead of returning null, so callers never
     * receive a missing context.
     */
    fun getReactContext(): ReactApplicationContext {
        return appContext.reactContext
            ?: throw CodedException("ERR_NO_CONTEXT", "React context unavailable", null)
    }
}
