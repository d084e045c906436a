// Stands in for CameraX's PreviewView: the view the preview shows in, its own surface provider here.
package unnamed

import android.content.Context
import android.widget.FrameLayout

class cr2(context: Context) : FrameLayout(context) {
    var mode: zq2? = null
    var scale: ar2? = null
    val surfaceProvider: cr2 get() = this

    fun setImplementationMode(mode: zq2) {
        this.mode = mode
    }

    fun setScaleType(scale: ar2) {
        this.scale = scale
    }
}
