// Stands in for CameraX's Preview use case: surfaceProviderExecutor, the surface provider's executor
// (by default the main thread); setSurfaceProvider sets the surface provider (the stand-in preview
// shows no frames).
package androidx.camera.core

import android.os.Handler
import android.os.Looper
import androidx.camera.view.PreviewView
import java.util.concurrent.Executor
import unnamed.tq2

class Preview(config: tq2) {
    var surfaceProviderExecutor: Executor? = null
    fun setSurfaceProvider(provider: PreviewView) {}

    companion object {
        @JvmField val DEFAULT_SURFACE_PROVIDER_EXECUTOR = Executor { Handler(Looper.getMainLooper()).post(it) }
    }
}
