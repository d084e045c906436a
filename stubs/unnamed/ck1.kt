// Stands in for CameraX's ImageAnalysisConfig (y: the backpressure strategy option).
package unnamed

class ck1(override val a: bl2) : fl1 {
    companion object {
        @JvmField val y = "camerax.core.imageAnalysis.backpressureStrategy"
    }
}
