package unnamed

/**
 * A connected app for one account: id (AccountStore.keyFor of key and account), the app key
 * (package, "web:host" or "nip46:client"), the account's pubkey, name, policy, createdAt, lastUsed.
 */
class BunkerRecord(
    @JvmField val id: String, @JvmField val key: String, @JvmField val appPubkey: String, @JvmField val name: String?,
    @JvmField val policy: String, @JvmField val createdAt: Long, @JvmField val lastClockVal: Long,
) {
    companion object {
        /** Kotlin's copy with defaults: a set bit of mask keeps that field (3 name, 4 policy, 6 lastUsed). */
        @JvmStatic
        fun copyWith(r: BunkerRecord, name: String?, policy: String?, lastUsed: Long, mask: Int) = BunkerRecord(
            r.id, r.key, r.appPubkey, if (mask and 8 != 0) r.name else name, if (mask and 16 != 0) r.policy else policy!!,
            r.createdAt, if (mask and 64 != 0) r.lastClockVal else lastUsed,
        )
    }
}
