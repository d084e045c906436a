// Stands in for CameraX's ProcessCameraProvider (appInstance: the app's one provider) and the provider
// implementation it wraps (Impl: a lock, b initialization, c shutdown, d CameraX, e repository).
package androidx.camera.lifecycle

import androidx.camera.core.Camera
import androidx.camera.core.CameraSelector
import androidx.camera.core.CameraX
import androidx.lifecycle.LifecycleOwner
import unnamed.u42

class ProcessCameraProvider(val a: Impl) {
    fun bindToLifecycle(owner: LifecycleOwner, selector: CameraSelector, vararg useCases: Any): Camera {
        checkNotNull(a.d) { "CameraX is not initialized" }
        return a.e!!.a(owner, selector, useCases.toList())
    }

    class Impl {
        val a = Any()
        var b: u42? = null
        var c = u42().apply { complete(null) }
        var d: CameraX? = null
        var e: LifecycleCameraRepository? = null

        fun unbindAll() {
            e?.b()
        }
    }

    companion object {
        @JvmField val appInstance = ProcessCameraProvider(Impl())
    }
}
