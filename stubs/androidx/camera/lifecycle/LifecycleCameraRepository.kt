// Stands in for CameraX's LifecycleCameraRepository: the cameras bound to lifecycle owners.
package androidx.camera.lifecycle

import androidx.camera.core.Camera
import androidx.camera.core.CameraSelector
import androidx.lifecycle.LifecycleOwner

class LifecycleCameraRepository {
    val cameras = ArrayList<Camera>()

    fun a(owner: LifecycleOwner, selector: CameraSelector, useCases: List<Any>) = synchronized(cameras) {
        Camera(owner, selector, useCases).also { cameras.add(it) }
    }

    // unbindAll
    fun b() = synchronized(cameras) { cameras.clear() }
}
