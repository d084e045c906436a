// Stands in for CameraX's LifecycleCameraRepository: the cameras bound to lifecycle owners.
package androidx.camera.lifecycle

import unnamed.eu
import unnamed.m32
import unnamed.yx

class a {
    val cameras = ArrayList<eu>()

    fun a(owner: m32, selector: yx, useCases: List<Any>) = synchronized(cameras) {
        eu(owner, selector, useCases).also { cameras.add(it) }
    }

    // unbindAll
    fun b() = synchronized(cameras) { cameras.clear() }
}
