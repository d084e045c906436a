package unnamed

/** A remembered answer for one app record (pubkey: the record's id), method and kind (-1: any); until 0 never expires. */
class PermissionRule(@JvmField val pubkey: String, @JvmField val type: String, @JvmField val kind: Int, @JvmField val allow: Boolean, @JvmField val until: Long)
