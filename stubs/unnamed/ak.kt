// Stands in for an R8-merged lambda class; kind 25 gives the camera provider's app instance.
package unnamed

import androidx.camera.lifecycle.ProcessCameraProvider

class ak(kind: Int) : (Any?) -> Any? {
    override fun invoke(value: Any?) = ProcessCameraProvider.appInstance
}
