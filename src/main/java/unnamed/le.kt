package unnamed

/** Kotlin stdlib, minified lambda group; the case used (1) is asSequence of a list. */
class le(private val case: Int, private val items: List<Any?>) : Sequence<Any?> {
    override fun iterator() = items.iterator()
}
