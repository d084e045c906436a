// Stands in for CameraX's ImageOutputConfig, a use case config (a: its options); X(config) checks
// the options a stand-in config can hold: a backpressure strategy is 0 or 1.
package unnamed

interface fl1 {
    val a: bl2

    companion object {
        @JvmStatic fun X(config: fl1) {
            require((config.a.options[ck1.y] ?: 0) in 0..1) { "bad backpressure strategy" }
        }
    }
}
