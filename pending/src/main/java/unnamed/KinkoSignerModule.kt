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

class KinkoSignerModule : Module() {

    /**
     * JS numbers are doubles, so createdAt is sent as Double. The npub is built from the raw bytes
     * of the hex pubkey.
     */
    private fun accountToMap(a: Account): Map<String, Any?> = mapOf(
        "pubkey" to a.pubkey,
        "npub" to Bech32.encode("npub", HexUtil.hexToBytes(a.pubkey)),
        "name" to a.name,
        "createdAt" to a.createdAt.toDouble(),
    )

    private fun connectionToMap(c: BunkerRecord): Map<String, Any?> {
        // Both flags depend only on the key prefix, so a key can set at most one of them.
        val webMarker = c.key.startsWith("web:")
        val nip46Marker = c.key.startsWith("nip46:")
        // Only a "nip46:" prefix is stripped; other keys are looked up as they are, and with no
        // live session the relays come back as an empty list.
        val session = BunkerManager.findClient(c.key.removePrefix("nip46:"), c.appPubkey)
        return mapOf(
            "id" to c.id,
            "key" to c.key,
            "pubkey" to c.appPubkey,
            "name" to c.appName,
            "policy" to c.policy,
            "createdAt" to c.createdAt.toDouble(),
            "lastUsed" to c.lastClockVal.toDouble(),
            "web" to webMarker,
            "nip46" to nip46Marker,
            "relays" to (session?.relays ?: emptyList()),
        )
    }

    /**
     * Returning Nothing lets each catch block stand as the value of its try expression. Every
     * failure reaches JS with the one code ERR_KINKO, the cause attached, and toString() used when
     * the message is null.
     */
    private fun wrapError(e: Exception): Nothing =
        throw CodedException("ERR_KINKO", e.message ?: e.toString(), e)

    override fun definition() = ModuleDefinition {
        Name("KinkoSigner")

        Events("onPendingChanged", "onBunkerChanged")

        // Each store holds a single callback, so the module created last receives all change
        // events.
        OnCreate {
            // Forward store changes to JS
            PendingStore.onChanged = { sendEvent("onPendingChanged", emptyMap<String, Any?>()) }
            BunkerManager.onChanged = { sendEvent("onBunkerChanged", emptyMap<String, Any?>()) }
        }

        // Clearing the callbacks stops the stores from keeping a destroyed module alive and
        // sending events through it.
        OnDestroy {
            PendingStore.onChanged = null
            BunkerManager.onChanged = null
        }

        // ===== 账户 =====
        AsyncFunction("getAccounts") {
            try {
                AccountStore.list().map { accountToMap(it) }
            } catch (e: Exception) { wrapError(e) }
        }

        AsyncFunction("createAccount") { name: String ->
            try {
                accountToMap(AccountStore.create(name))
            } catch (e: Exception) { wrapError(e) }
        }

        AsyncFunction("importAccount") { secret: String, name: String ->
            try {
                accountToMap(AccountStore.importSecret(secret, name))
            } catch (e: Exception) { wrapError(e) }
        }

        AsyncFunction("renameAccount") { pubkey: String, name: String ->
            try {
                AccountStore.rename(pubkey, name)
            } catch (e: Exception) { wrapError(e) }
        }

        AsyncFunction("makeDefaultAccount") { pubkey: String ->
            try {
                AccountStore.setDefault(pubkey)
            } catch (e: Exception) { wrapError(e) }
        }

        AsyncFunction("deleteAccount") { pubkey: String ->
            try {
                AccountStore.delete(pubkey)
            } catch (e: Exception) { wrapError(e) }
        }

        AsyncFunction("exportNsec") { pubkey: String ->
            try {
                AccountStore.exportNsec(pubkey)
            } catch (e: Exception) { wrapError(e) }
        }

        // Synchronous and not wrapped, so any exception reaches JS without the ERR_KINKO code.
        Function("isValidSecret") { secret: String ->
            AccountStore.isValidSecret(secret)
        }

        // The pubkey is hex, and a malformed value throws straight through this synchronous call.
        Function("npub") { pubkey: String ->
            Bech32.encode("npub", HexUtil.hexToBytes(pubkey))
        }

        AsyncFunction("getApps") {
            try {
                AppStore.list().map { connectionToMap(it) }
            } catch (e: Exception) { wrapError(e) }
        }

        AsyncFunction("getApp") { key: String ->
            try {
                // An unknown key resolves to null instead of an error.
                AppStore.get(key)?.let { connectionToMap(it) }
            } catch (e: Exception) { wrapError(e) }
        }

        AsyncFunction("updateApp") { key: String, name: String?, policy: String? ->
            try {
                AppStore.update(key, name, policy)
            } catch (e: Exception) { wrapError(e) }
        }

        AsyncFunction("deleteApp") { key: String ->
            try {
                AppStore.delete(key)
            } catch (e: Exception) { wrapError(e) }
        }

        AsyncFunction("getPermissions") { key: String ->
            try {
                PermissionStore.list(key)
            } catch (e: Exception) { wrapError(e) }
        }

        AsyncFunction("setPermission") { key: String, type: String, kind: Int, allow: Boolean, until: Double ->
            try {
                // JS passes numbers as Double, so toLong() drops any fraction, for example
                // 1700000000.9 becomes 1700000000.
                PermissionStore.set(key, type, kind, allow, until.toLong())
            } catch (e: Exception) { wrapError(e) }
        }

        AsyncFunction("deletePermission") { key: String, type: String, kind: Int ->
            try {
                PermissionStore.delete(key, type, kind)
            } catch (e: Exception) { wrapError(e) }
        }

        AsyncFunction("getLog") { key: String?, limit: Int ->
            try {
                LogStore.list(key, limit)
            } catch (e: Exception) { wrapError(e) }
        }

        AsyncFunction("clearLog") { key: String? ->
            try {
                LogStore.clear(key)
            } catch (e: Exception) { wrapError(e) }
        }

        Function<Any>("basicKinds") {
            NostrKinds.BASIC
        }

        AsyncFunction("getAppInfo") { key: String ->
            try {
                AppStore.info(key)
            } catch (e: Exception) { wrapError(e) }
        }

        AsyncFunction("getBunker") {
            try {
                BunkerManager.state()
            } catch (e: Exception) { wrapError(e) }
        }

        AsyncFunction("setBunkerEnabled") { enabled: Boolean ->
            try {
                BunkerManager.setEnabled(enabled)
            } catch (e: Exception) { wrapError(e) }
        }

        AsyncFunction("setBunkerRelays") { relays: List<String> ->
            try {
                BunkerManager.setRelays(relays)
            } catch (e: Exception) { wrapError(e) }
        }

        AsyncFunction("createBunker") { pubkey: String, name: String, policy: String ->
            try {
                BunkerManager.createInvite(pubkey, name, policy)
            } catch (e: Exception) { wrapError(e) }
        }

        AsyncFunction("deleteBunkerInvite") { secret: String ->
            try {
                BunkerManager.deleteInvite(secret)
            } catch (e: Exception) { wrapError(e) }
        }

        AsyncFunction("parseNostrConnect") { uri: String ->
            try {
                BunkerManager.parseNostrConnect(uri)
            } catch (e: Exception) { wrapError(e) }
        }

        AsyncFunction("pairNostrConnect") { uri: String, pubkey: String, policy: String, permissions: List<Map<String, Any?>> ->
            try {
                BunkerManager.pair(uri, pubkey, policy, permissions)
            } catch (e: Exception) { wrapError(e) }
        }

        AsyncFunction("setKillSwitch") { on: Boolean ->
            try {
                BunkerManager.setKillSwitch(on)
            } catch (e: Exception) { wrapError(e) }
        }

        AsyncFunction("reconnectBunker") {
            try {
                BunkerManager.reconnect()
            } catch (e: Exception) { wrapError(e) }
        }

        Function<Any>("isIgnoringBatteryOptimizations") {
            val ctx = getReactContext()
            val pm = ctx.getSystemService(Context.POWER_SERVICE) as PowerManager
            pm.isIgnoringBatteryOptimizations(ctx.packageName)
        }

        Function<Any>("requestIgnoreBatteryOptimizations") {
            val ctx = getReactContext()
            // The context here is not an Activity, so Android needs FLAG_ACTIVITY_NEW_TASK to
            // start the settings screen.
            val intent = Intent(
                Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS,
                Uri.parse("package:" + ctx.packageName)
            ).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            ctx.startActivity(intent)
            // This reports only that the request was launched, not what the user chose;
            // isIgnoringBatteryOptimizations gives the outcome.
            true
        }

        AsyncFunction("getPending") {
            try {
                PendingStore.list()
            } catch (e: Exception) { wrapError(e) }
        }

        AsyncFunction("approve") { ids: List<String>, options: Map<String, Any?> ->
            try {
                PendingStore.approve(ids, options)
            } catch (e: Exception) { wrapError(e) }
        }

        AsyncFunction("reject") { ids: List<String>, options: Map<String, Any?> ->
            try {
                PendingStore.reject(ids, options)
            } catch (e: Exception) { wrapError(e) }
        }
    }

    /**
     * Throws ERR_NO_CONTEXT when the React context is gone, so the battery functions fail with
     * that code instead of a null error.
     */
    fun getReactContext(): ReactApplicationContext {
        return appContext.reactContext
            ?: throw CodedException("ERR_NO_CONTEXT", "React context unavailable", null)
    }
}
