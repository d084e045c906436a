// Stands in for an R8-merged CameraX lambda class; kind 7 gives the CameraX instance's
// initialization future.
package unnamed

class x(kind: Int, private val cameraX: nz) : (Any?) -> Any? {
    override fun invoke(value: Any?) = cameraX.a
}
