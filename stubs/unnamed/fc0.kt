// Stands in for an R8-merged CameraX lambda class; kind 1 keeps the initialized CameraX instance in
// the camera provider.
package unnamed

import android.content.Context
import androidx.camera.core.CameraX
import androidx.camera.lifecycle.ProcessCameraProvider

class fc0(private val provider: ProcessCameraProvider.Impl, private val cameraX: CameraX, context: Context, kind: Int) : (Any?) -> Any? {
    override fun invoke(value: Any?): Any? {
        provider.d = cameraX
        return null
    }
}
