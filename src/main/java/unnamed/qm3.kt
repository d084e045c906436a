package unnamed

/** Kotlin stdlib, minified: Sequence.take, Sequence.toList. */
object qm3 {
    @JvmStatic fun n0(items: Sequence<Any?>, n: Int) = items.take(n)
    @JvmStatic fun o0(items: Sequence<Any?>) = items.toList()
}
