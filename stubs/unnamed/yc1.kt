// Stands in for CameraX's Futures callback listener (kind 0): once the future is done, tells the
// callback if it failed.
package unnamed

import java.util.concurrent.ExecutionException

class yc1(private val future: u42, kind: Int, private val callback: mn1) : Runnable {
    override fun run() {
        try {
            future.get()
        } catch (e: ExecutionException) {
            callback.a(e.cause)
        }
    }
}
