package unnamed

/** A key pair the app holds. */
class Account(@JvmField val pubkey: String, @JvmField val name: String, @JvmField val secretKey: ByteArray, @JvmField val createdAt: Long)
