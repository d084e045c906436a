package unnamed

/** A key pair the app holds. Callers read the pubkey as id, pubKey or pubkey, the secret as secret or secretKey. */
class Account(@JvmField val pubkey: String, @JvmField val name: String, @JvmField val secretKey: ByteArray, @JvmField val createdAt: Long) {
    @JvmField val id = pubkey
    @JvmField val pubKey = pubkey
    @JvmField val secret = secretKey
}
