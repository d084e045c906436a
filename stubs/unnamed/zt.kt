// Stands in for CameraX's use case builders (kind 5: Preview.Builder, 3: ImageAnalysis.Builder):
// y holds the options set.
package unnamed

class zt(kind: Int) {
    val y = bl2()
}
