// Stands in for CameraX's CameraXExecutors: D() runs each task at once on the calling thread.
package unnamed

import java.util.concurrent.Executor

object iw3 {
    @JvmStatic fun D() = Executor { it.run() }
}
