// Stands in for CameraX's ImageProxy: one frame of luminance bytes in one plane (its buffer and row
// stride), its width and height.
package androidx.camera.core

import java.nio.ByteBuffer
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit

class ImageProxy(bytes: ByteArray, val width: Int, val height: Int, rowStride: Int) {
    val planes = arrayOf(PlaneProxy(ByteBuffer.wrap(bytes), rowStride))
    private val done = CountDownLatch(1)
    var onClose: (() -> Unit)? = null

    fun close() {
        if (done.count == 0L) return
        done.countDown()
        onClose?.invoke()
    }

    fun closed() = done.await(5, TimeUnit.SECONDS)

    class PlaneProxy(val buffer: ByteBuffer, val rowStride: Int)
}
