// Stands in for CameraX's PreviewView: the view the preview shows in, its own surface provider here.
package unnamed

import android.content.Context
import android.widget.FrameLayout

class cr2(context: Context) : FrameLayout(context) {
    val surfaceProvider: cr2 get() = this

    /** One way of drawing and one scale here: the stand-in view shows no frames. */
    fun setImplementationMode(mode: zq2) {}

    fun setScaleType(scale: ar2) {}
}
