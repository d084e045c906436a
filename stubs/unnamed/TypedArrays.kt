// Stand-ins for Expo modules core's typed-array interfaces (bundled, minified) that TypedArrayList
// implements: SizedList, Indexable, ElementSource; and ArrayIterator, which walks it by index.
package unnamed

import expo.modules.kotlin.jni.JavaScriptTypedArray

interface SizedList {
    fun size(): Int
}

interface Indexable {
    fun get(index: Int): Any?

    fun iterator(): Iterator<*>
}

interface ElementSource {
    fun getTypedArray(): JavaScriptTypedArray
}

class ArrayIterator(private val list: TypedArrayList) : Iterator<Any?> {
    private var index = 0

    override fun hasNext() = index < list.size()

    override fun next(): Any? = list.get(index++)
}
