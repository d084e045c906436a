// Stands in for CameraX's ImageProxy: one frame of luminance bytes in one plane (c() its bytes, m()
// its row stride); b() width, a() height, h() planes.
package unnamed

import java.nio.ByteBuffer
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit

class ol1(bytes: ByteArray, private val width: Int, private val height: Int, rowStride: Int) {
    private val planes = arrayOf(Plane(ByteBuffer.wrap(bytes), rowStride))
    private val done = CountDownLatch(1)
    var onClose: (() -> Unit)? = null

    fun h() = planes
    fun b() = width
    fun a() = height

    fun close() {
        if (done.count == 0L) return
        done.countDown()
        onClose?.invoke()
    }

    fun closed() = done.await(5, TimeUnit.SECONDS)

    class Plane(private val buffer: ByteBuffer, private val rowStride: Int) {
        fun c() = buffer
        fun m() = rowStride
    }
}
