// Stands in for CameraX's FutureChain: b(future) follows that future.
package unnamed

class xc1 : u42() {
    companion object {
        @JvmStatic fun b(future: u42) = xc1().also { hp1.follow(future, it) }
    }
}
