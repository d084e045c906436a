// Stands in for CameraX's CameraX instance; initializeFuture, its initialization, is done at once,
// the stand-in camera device being there from the start.
package androidx.camera.core

import android.content.Context
import unnamed.u42

class CameraX(context: Context, config: Any?) {
    val initializeFuture = u42().apply { complete(null) }
}
