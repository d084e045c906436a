// Stands in for an R8-merged CameraX lambda class; kind 7 gives the CameraX instance's
// initialization future.
package unnamed

import androidx.camera.core.CameraX

class x(kind: Int, private val cameraX: CameraX) : (Any?) -> Any? {
    override fun invoke(value: Any?) = cameraX.initializeFuture
}
