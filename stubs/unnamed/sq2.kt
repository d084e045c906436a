// Stands in for CameraX's Preview use case: r the surface provider's executor (y: the default, the
// main thread), G(provider) sets the surface provider (the stand-in preview shows no frames).
package unnamed

import android.os.Handler
import android.os.Looper
import java.util.concurrent.Executor

class sq2(config: tq2) {
    var r: Executor? = null
    fun G(provider: cr2) {}

    companion object {
        @JvmField val y = Executor { Handler(Looper.getMainLooper()).post(it) }
    }
}
