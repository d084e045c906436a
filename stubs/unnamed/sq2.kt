// Stands in for CameraX's Preview use case: r the surface provider's executor (y: the default, the
// main thread), G(provider) sets the surface provider.
package unnamed

import android.os.Handler
import android.os.Looper
import java.util.concurrent.Executor

class sq2(val config: tq2) {
    var r: Executor? = null
    var surface: cr2? = null

    fun G(provider: cr2) {
        surface = provider
    }

    companion object {
        @JvmField val y = Executor { Handler(Looper.getMainLooper()).post(it) }
    }
}
