package unnamed

/** Kotlin stdlib, minified: toMutableList, sortedWith, toSet. */
object t60 {
    @JvmStatic fun c1(items: Iterable<Any?>) = items.toMutableList()
    @JvmStatic fun Y0(items: Iterable<Any?>, comparator: Comparator<Any?>) = items.sortedWith(comparator)
    @JvmStatic fun f1(items: Iterable<Any?>) = items.toSet()
}
