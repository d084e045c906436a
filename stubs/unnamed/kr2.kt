// Stands in for CameraX's ProcessCameraProvider (b: the app instance) and the provider
// implementation it wraps (Impl: a lock, b initialization, c shutdown, d CameraX, e repository).
package unnamed

import androidx.camera.lifecycle.a as Repository

class kr2(val a: Impl) {
    // bindToLifecycle
    fun a(owner: m32, selector: yx, vararg useCases: Any): eu {
        checkNotNull(a.d) { "CameraX is not initialized" }
        return a.e!!.a(owner, selector, useCases.toList())
    }

    class Impl {
        val a = Any()
        var b: u42? = null
        var c = u42().apply { complete(null) }
        var d: nz? = null
        var e: Repository? = null

        // unbindAll
        fun h() {
            e?.b()
        }
    }

    companion object {
        @JvmField val b = kr2(Impl())
    }
}
