// Stands in for CameraX's CameraX instance; a, its initialization, is done at once, the stand-in
// camera device being there from the start.
package unnamed

import android.content.Context

class nz(context: Context, config: Any?) {
    val a = u42().apply { complete(null) }
}
