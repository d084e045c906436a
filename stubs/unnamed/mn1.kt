// Stands in for an R8-merged CameraX callback class; kind 8: when the camera provider's
// initialization fails, a(error) forgets it so the next start initializes again.
package unnamed

import androidx.camera.lifecycle.ProcessCameraProvider

class mn1(kind: Int, private val provider: ProcessCameraProvider.Impl) {
    fun a(error: Throwable?) {
        synchronized(provider.a) { provider.b = null }
    }
}
