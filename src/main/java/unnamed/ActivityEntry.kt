package unnamed

/** One line of the activity log; appId is the app record's id. */
class ActivityEntry(@JvmField val time: Long, @JvmField val appId: String, @JvmField val type: String, @JvmField val kind: Int, @JvmField val result: String, @JvmField val detail: String)
