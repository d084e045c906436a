package unnamed

/** Kotlin stdlib, minified: collectionSizeOrDefault(10). */
object v60 {
    @JvmStatic fun o0(items: Iterable<*>) = if (items is Collection<*>) items.size else 10
}
