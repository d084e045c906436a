// Stands in for CameraX's CameraXExecutors: directExecutor() runs each task at once on the calling
// thread.
package androidx.camera.core.impl.utils.executor

import java.util.concurrent.Executor

object CameraXExecutors {
    @JvmStatic fun directExecutor() = Executor { it.run() }
}
