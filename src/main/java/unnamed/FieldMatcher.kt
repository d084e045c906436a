package unnamed

/** Lambda group; the case used (4): an activity entry of the app record key, or any entry for a null key. */
class FieldMatcher(private val key: String?, private val case: Int) : (Any?) -> Boolean {
    override fun invoke(entry: Any?) = key == null || (entry as ActivityEntry).appId == key
}
