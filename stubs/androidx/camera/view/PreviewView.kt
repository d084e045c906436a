// Stands in for CameraX's PreviewView: the view the preview shows in, its own surface provider here.
package androidx.camera.view

import android.content.Context
import android.widget.FrameLayout

class PreviewView(context: Context) : FrameLayout(context) {
    val surfaceProvider: PreviewView get() = this

    /** One way of drawing and one scale here: the stand-in view shows no frames. */
    fun setImplementationMode(mode: ImplementationMode) {}

    fun setScaleType(scale: ScaleType) {}

    enum class ImplementationMode { COMPATIBLE }

    enum class ScaleType { FILL_CENTER }
}
