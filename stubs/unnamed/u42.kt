// Stands in for Guava's ListenableFuture as CameraX uses it: a(listener, executor) runs the listener
// on the executor once the future is done.
package unnamed

import java.util.concurrent.CompletableFuture
import java.util.concurrent.Executor

open class u42 : CompletableFuture<Any?>() {
    fun a(listener: Runnable, executor: Executor) {
        whenComplete { _, _ -> executor.execute(listener) }
    }
}
