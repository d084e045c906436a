package unnamed

/** Kotlin stdlib, minified FilteringSequence: the items for which predicate gives sendWhen. */
class m31(private val items: Sequence<Any?>, private val sendWhen: Boolean, private val predicate: (Any?) -> Boolean) : Sequence<Any?> {
    override fun iterator() = items.filter { predicate(it) == sendWhen }.iterator()
}
