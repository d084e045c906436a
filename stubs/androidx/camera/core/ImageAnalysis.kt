// Stands in for CameraX's ImageAnalysis: q locks the analyzer; r, the pipeline, hands each frame to
// its analyzer x on its executor d0, one open image at a time (strategy 0 keeps only the latest frame
// waiting, 1 keeps all); s and t are the executor and analyzer set; p() makes the use case active.
package androidx.camera.core

import java.util.concurrent.Executor
import unnamed.ck1
import unnamed.dc0

class ImageAnalysis(config: ck1) {
    val q = Any()
    var r: Pipeline? = Pipeline(config.a.options[ck1.y] as Int? ?: 0)
    var s: Executor? = null
    var t: dc0? = null
    private var active = false

    fun p() {
        active = true
    }

    // A frame from the camera.
    fun a(image: ImageProxy) {
        val pipeline = synchronized(q) { r.takeIf { active } }
        if (pipeline == null) image.close() else pipeline.a(image)
    }

    class Pipeline(private val strategy: Int) {
        val q0 = Any()
        var x: dc0? = null
        var d0: Executor? = null
        private var open: ImageProxy? = null
        private val waiting = ArrayDeque<ImageProxy>()

        fun a(image: ImageProxy) {
            val analyzer: dc0
            val executor: Executor
            synchronized(q0) {
                analyzer = x ?: return image.close()
                executor = d0 ?: return image.close()
                if (open != null) {
                    if (strategy == 0) waiting.removeFirstOrNull()?.close()
                    waiting.add(image)
                    return
                }
                open = image
            }
            image.onClose = { synchronized(q0) { open = null; waiting.removeFirstOrNull() }?.let(::a) }
            executor.execute { analyzer.analyze(image) }
        }
    }
}
