// Stands in for CameraX's camera bound to a lifecycle owner, on a stand-in back camera device: a run
// hands frames to frame(), which passes them to the bound image analyses; the camera's control
// (cameraControl) records what the torch was set to.
package androidx.camera.core

import androidx.camera.lifecycle.LifecycleCameraRepository
import androidx.lifecycle.LifecycleOwner
import unnamed.g32

class Camera(val owner: LifecycleOwner, selector: CameraSelector, val useCases: List<Any>) {
    @Volatile var torch: Boolean? = null

    init {
        require(selector.lensFacing == 1) { "no camera facing ${selector.lensFacing}" }
    }

    val cameraControl get() = this

    fun enableTorch(on: Boolean) {
        torch = on
    }

    companion object {
        @JvmStatic fun bound() = g32.a.values.flatMap { synchronized(it.cameras) { it.cameras.toList() } }

        // One frame of luminance bytes; true once every image made of it was closed (within 5 s).
        @JvmStatic fun frame(bytes: ByteArray, width: Int, height: Int, rowStride: Int): Boolean {
            val images = bound().flatMap { it.useCases }.filterIsInstance<ImageAnalysis>()
                .map { ImageProxy(bytes, width, height, rowStride).also(it::a) }
            return images.all { it.closed() }
        }
    }
}
