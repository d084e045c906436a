// Stands in for CameraX's CameraSelector (a: lens facing; c: the back camera).
package unnamed

class yx(val a: Int) {
    companion object {
        @JvmField val c = yx(1)
    }
}
