package unnamed

/** Comparator group; the case used (11): app records, most recently used first. */
class SortComparator(private val case: Int) : Comparator<Any?> {
    override fun compare(a: Any?, b: Any?) = (b as BunkerRecord).lastClockVal.compareTo((a as BunkerRecord).lastClockVal)
}
