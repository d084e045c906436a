// Stands in for CameraX's CameraSelector (lensFacing 1: the back camera).
package androidx.camera.core

class CameraSelector(val lensFacing: Int) {
    companion object {
        @JvmField val DEFAULT_BACK_CAMERA = CameraSelector(1)
    }
}
