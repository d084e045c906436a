// Stands in for CameraX's camera bound to a lifecycle owner, on a stand-in back camera device: a run
// hands frames to frame(), which passes them to the bound image analyses; the camera's control
// (b()) records what the torch was set to.
package unnamed

class eu(val owner: m32, selector: yx, val useCases: List<Any>) {
    @Volatile var torch: Boolean? = null

    init {
        require(selector.a == 1) { "no camera facing ${selector.a}" }
    }

    fun b() = this

    // enableTorch
    fun f(on: Boolean) {
        torch = on
    }

    companion object {
        @JvmStatic fun bound() = g32.a.values.flatMap { synchronized(it.cameras) { it.cameras.toList() } }

        // One frame of luminance bytes; true once every image made of it was closed (within 5 s).
        @JvmStatic fun frame(bytes: ByteArray, width: Int, height: Int, rowStride: Int): Boolean {
            val images = bound().flatMap { it.useCases }.filterIsInstance<zj1>()
                .map { ol1(bytes, width, height, rowStride).also(it::a) }
            return images.all { it.closed() }
        }
    }
}
