package unnamed

import android.content.Context
import org.json.JSONArray
import org.json.JSONObject
import java.io.File

/**
 * Accounts (the first is the default), app records, permission rules and the activity log, saved
 * as JSON arrays in accounts.json, apps.json, permissions.json and log.json under the storage dir
 * that NostrSignerUtils.initStorage sets (filesDir/kinko), and read again whenever it sets a new
 * one. Callers lock on the store around a read-modify-save of the live lists.
 */
object AccountStore {
    @JvmField var appContext: Context? = null
    @JvmField var storageDir: File? = null

    private var accountList = ArrayList<Account>()
    private val records = ArrayList<BunkerRecord>()
    private val rules = ArrayList<PermissionRule>()
    private val log = ArrayList<ActivityEntry>()
    private var loadedDir: File? = null

    private fun loaded() = synchronized(this) {
        if (loadedDir !== storageDir) {
            read(accountList, "accounts.json") { Account(it.getString("pubkey"), it.getString("name"), it.getString("secret").hexToByteArray(), it.getLong("createdAt")) }
            read(records, "apps.json") {
                BunkerRecord(it.getString("id"), it.getString("key"), it.getString("pubkey"), if (it.has("name")) it.getString("name") else null,
                    it.getString("policy"), it.getLong("createdAt"), it.getLong("lastUsed"))
            }
            read(rules, "permissions.json") { PermissionRule(it.getString("app"), it.getString("type"), it.getInt("kind"), it.getBoolean("allow"), it.getLong("until")) }
            read(log, "log.json") { ActivityEntry(it.getLong("time"), it.getString("app"), it.getString("type"), it.getInt("kind"), it.getString("result"), it.getString("detail")) }
            loadedDir = storageDir
        }
        this
    }

    private fun <T> read(list: ArrayList<T>, name: String, parse: (JSONObject) -> T) {
        list.clear()
        val file = File(storageDir, name)
        if (!file.exists()) return
        val array = JSONArray(file.readText())
        for (i in 0 until array.length()) list.add(parse(array.getJSONObject(i)))
    }

    private fun <T> write(list: List<T>, name: String, json: (T) -> JSONObject) {
        val tmp = File(storageDir, "$name.tmp")
        tmp.writeText(JSONArray(list.map(json)).toString())
        tmp.renameTo(File(storageDir, name))
    }

    // Accounts
    fun listAccounts(): List<Account> = synchronized(loaded()) { ArrayList(accountList) }

    fun findByPubkey(pubkey: String?): Account? = synchronized(loaded()) { accountList.firstOrNull { it.pubkey == pubkey } }

    /** A null secret is what NostrCrypto.secretKeyFromInput gives for a bad one. */
    fun createAccount(name: String, secret: ByteArray?): Account = synchronized(loaded()) {
        requireNotNull(secret) { "Invalid secret key" }
        val pubkey = NostrCrypto.publicKeyFromSecret(secret)
        check(findByPubkey(pubkey) == null) { "Account exists" }
        Account(pubkey, name, secret, System.currentTimeMillis()).also { saveAccounts(accountList + it) }
    }

    /** Makes the account the default: the first one. */
    fun setDefault(pubkey: String) = synchronized(loaded()) { saveAccounts(accountList.sortedBy { it.pubkey != pubkey }) }

    fun dropAccount(pubkey: String) = synchronized(loaded()) { saveAccounts(accountList.filter { it.pubkey != pubkey }) }

    @JvmStatic
    fun saveAccounts(list: List<Account>) = synchronized(loaded()) {
        accountList = ArrayList(list)
        write(accountList, "accounts.json") {
            JSONObject().put("pubkey", it.pubkey).put("name", it.name).put("secret", it.secretKey.toHexString()).put("createdAt", it.createdAt)
        }
    }

    // App records
    @JvmStatic fun keyFor(appKey: String, accountPubkey: String) = "$appKey:$accountPubkey"

    /** The live list; callers hold the store's lock and call saveRecords after a change. */
    @JvmStatic fun listRecords(): ArrayList<BunkerRecord> = loaded().records

    @JvmStatic
    fun saveRecords() = synchronized(loaded()) {
        write(records, "apps.json") {
            JSONObject().put("id", it.id).put("key", it.key).put("pubkey", it.appPubkey).put("name", it.name).put("policy", it.policy)
                .put("createdAt", it.createdAt).put("lastUsed", it.lastClockVal)
        }
    }

    fun findRecord(id: String?): BunkerRecord? = synchronized(loaded()) { records.firstOrNull { it.id == id } }

    /** The records of one app key, one per account. */
    fun findRecords(appKey: String?): List<BunkerRecord> = synchronized(loaded()) { records.filter { it.key == appKey } }

    /** Creates the record of an app and account, or renames it and sets its policy. */
    fun createRecord(appKey: String, accountPubkey: String, name: String?, policy: String): BunkerRecord = synchronized(loaded()) {
        val now = System.currentTimeMillis()
        val i = records.indexOfFirst { it.id == keyFor(appKey, accountPubkey) }
        val record = if (i < 0) BunkerRecord(keyFor(appKey, accountPubkey), appKey, accountPubkey, name, policy, now, now)
        else BunkerRecord.copyWith(records[i], name, policy, 0L, 103)
        if (i < 0) records.add(record) else records[i] = record
        saveRecords()
        record
    }

    fun markUsed(id: String) = synchronized(loaded()) {
        val i = records.indexOfFirst { it.id == id }
        if (i >= 0) records[i] = BunkerRecord.copyWith(records[i], null, null, System.currentTimeMillis(), 63)
        saveRecords()
    }

    /** Drops the record and its permission rules. */
    fun deleteRecord(id: String) = synchronized(loaded()) {
        records.removeAll { it.id == id }
        rules.removeAll { it.pubkey == id }
        saveRecords()
        savePermissions()
    }

    /** Drops an account's records and their permission rules. */
    fun removeRecords(accountPubkey: String) = synchronized(loaded()) {
        records.filter { it.appPubkey == accountPubkey }.forEach { deleteRecord(it.id) }
    }

    // Permission rules
    /** The live list; callers hold the store's lock and call savePermissions after a change. */
    @JvmStatic fun getPermissionRules(): ArrayList<PermissionRule> = loaded().rules

    @JvmStatic
    fun savePermissions() = synchronized(loaded()) {
        write(rules, "permissions.json") {
            JSONObject().put("app", it.pubkey).put("type", it.type).put("kind", it.kind).put("allow", it.allow).put("until", it.until)
        }
    }

    fun listPermissions(appId: String): List<PermissionRule> = synchronized(loaded()) { rules.filter { it.pubkey == appId } }

    /** Replaces the rule for the same record, type and kind. */
    fun setPermission(appId: String, type: String, kind: Int, allow: Boolean, until: Long) = synchronized(loaded()) {
        rules.removeAll { it.pubkey == appId && it.type == type && it.kind == kind }
        rules.add(PermissionRule(appId, type, kind, allow, until))
        savePermissions()
    }

    // Activity log, newest first
    @JvmStatic fun activityEntries(): List<ActivityEntry> = loaded().log

    fun record(appId: String, type: String, kind: Int, result: String, detail: String) = synchronized(loaded()) {
        log.add(0, ActivityEntry(System.currentTimeMillis(), appId, type, kind, result, detail))
        saveLog()
    }

    /** Clears the log of one app record, or all of it for null. */
    fun clearLog(appId: String?) = synchronized(loaded()) {
        log.removeAll { appId == null || it.appId == appId }
        saveLog()
    }

    private fun saveLog() = write(log, "log.json") {
        JSONObject().put("time", it.time).put("app", it.appId).put("type", it.type).put("kind", it.kind).put("result", it.result).put("detail", it.detail)
    }
}
