// Stands in for an R8-merged CameraX lambda class. Kinds 13 and 14 call the function they wrap (as
// future functions); kinds 7 and 12 are image analyzers: 7 passes each image to the analyzer it
// wraps, 12 to the analyze() of the view it wraps (R8's lambda called it directly).
package unnamed

import androidx.camera.core.ImageProxy

class dc0(private val kind: Int, private val target: Any) : (Any?) -> Any? {
    @Suppress("UNCHECKED_CAST")
    override fun invoke(value: Any?) = (target as (Any?) -> Any?)(value)

    fun analyze(image: ImageProxy) {
        if (kind == 7) return (target as dc0).analyze(image)
        target.javaClass.getDeclaredMethod("analyze", ImageProxy::class.java).apply { isAccessible = true }.invoke(target, image)
    }
}
