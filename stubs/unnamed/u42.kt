// Stands in for Guava's ListenableFuture as CameraX uses it: addListener(listener, executor) runs the
// listener on the executor once the future is done.
package unnamed

import java.util.concurrent.CompletableFuture
import java.util.concurrent.Executor

open class u42 : CompletableFuture<Any?>() {
    fun addListener(listener: Runnable, executor: Executor) {
        whenComplete { _, _ -> executor.execute(listener) }
    }
}
