// Stand-ins for the image pipeline's pool types (Fresco, bundled and minified) that BitmapPool uses:
// BasePool (Fresco's BasePool), ObjectPool (Pool), PoolKey (Bucket), PoolAllocator (the pool's
// allocator, the memory-trim registry; renamed from "Allocator", which is the app's account store),
// Factory (PoolParams) and Sizer (PoolStatsTracker).
package unnamed

import java.util.ArrayDeque

interface PoolAllocator

interface Factory

interface Sizer

interface ObjectPool {
    fun get(size: Int): Any

    fun release(value: Any)
}

/** The free values of one bucketed size, last released handed out first. */
class PoolKey {
    @JvmField val free = ArrayDeque<Any>()
}

/** Values are kept for reuse in buckets keyed by their bucketed size. */
abstract class BasePool(allocator: PoolAllocator, factory: Factory, sizer: Sizer) : ObjectPool {
    @JvmField val poolState = HashMap<Int, PoolKey>()

    abstract fun create(bucketedSize: Int): Any

    abstract fun recycle(value: Any)

    abstract fun bucketOf(requestSize: Int): Int

    abstract fun sizeOf(value: Any): Int

    abstract fun normalizeSize(bucketedSize: Int): Int

    abstract fun isReusable(value: Any): Boolean

    open fun obtain(poolKey: PoolKey): Any? = poolKey.free.poll()

    @Synchronized override fun get(size: Int): Any {
        val bucketed = bucketOf(size)
        return obtain(poolState.getOrPut(bucketed) { PoolKey() }) ?: create(bucketed)
    }

    @Synchronized override fun release(value: Any) {
        if (isReusable(value)) poolState.getOrPut(sizeOf(value)) { PoolKey() }.free.push(value) else recycle(value)
    }
}
