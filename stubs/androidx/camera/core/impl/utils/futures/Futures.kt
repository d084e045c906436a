// Stands in for CameraX's Futures: transformAsync and nonCancellationPropagating.
package androidx.camera.core.impl.utils.futures

import java.util.concurrent.ExecutionException
import java.util.concurrent.Executor
import unnamed.u42

object Futures {
    // The function takes the input's value and gives the future the result follows.
    @JvmStatic fun transformAsync(input: u42, function: (Any?) -> Any?, executor: Executor) = FutureChain().also { out ->
        input.addListener({
            try {
                follow(function(input.get()) as u42, out)
            } catch (e: ExecutionException) {
                out.completeExceptionally(e.cause)
            } catch (e: Exception) {
                out.completeExceptionally(e)
            }
        }, executor)
    }

    @JvmStatic fun nonCancellationPropagating(future: u42) = u42().also { follow(future, it) }

    fun follow(from: u42, to: u42) {
        from.whenComplete { value, e -> if (e == null) to.complete(value) else to.completeExceptionally(e) }
    }
}
