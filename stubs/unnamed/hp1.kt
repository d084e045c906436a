// Stands in for CameraX's Futures: Y is transformAsync, E is nonCancellationPropagating.
package unnamed

import java.util.concurrent.ExecutionException
import java.util.concurrent.Executor

object hp1 {
    // The function takes the input's value and gives the future the result follows.
    @JvmStatic fun Y(input: u42, function: (Any?) -> Any?, executor: Executor) = xc1().also { out ->
        input.a({
            try {
                follow(function(input.get()) as u42, out)
            } catch (e: ExecutionException) {
                out.completeExceptionally(e.cause)
            } catch (e: Exception) {
                out.completeExceptionally(e)
            }
        }, executor)
    }

    @JvmStatic fun E(future: u42) = u42().also { follow(future, it) }

    fun follow(from: u42, to: u42) {
        from.whenComplete { value, e -> if (e == null) to.complete(value) else to.completeExceptionally(e) }
    }
}
