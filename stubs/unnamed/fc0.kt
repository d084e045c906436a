// Stands in for an R8-merged CameraX lambda class; kind 1 keeps the initialized CameraX instance in
// the camera provider.
package unnamed

import android.content.Context

class fc0(private val provider: kr2.Impl, private val cameraX: nz, context: Context, kind: Int) : (Any?) -> Any? {
    override fun invoke(value: Any?): Any? {
        provider.d = cameraX
        return null
    }
}
