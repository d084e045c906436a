// Stands in for an R8-merged CameraX lambda class; kind 22 makes a function a future function, its
// result given as a done future (how Futures.transform calls transformAsync).
package unnamed

class ge0(kind: Int, private val function: (Any?) -> Any?) : (Any?) -> Any? {
    override fun invoke(value: Any?) = u42().apply { complete(function(value)) }
}
