package unnamed

/** A remembered answer for one app record (pubkey = bunkerId), method and kind (-1: any); until 0 never expires. */
class PermissionRule(@JvmField val pubkey: String, @JvmField val type: String, @JvmField val kind: Int, @JvmField val allow: Boolean, @JvmField val until: Long) {
    @JvmField val bunkerId = pubkey
    @JvmField val method = type
    @JvmField val allowed = allow
    @JvmField val expiresAt = until
}
