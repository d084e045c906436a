// Stands in for CameraX's FutureChain: from(future) follows that future.
package androidx.camera.core.impl.utils.futures

import unnamed.u42

class FutureChain : u42() {
    companion object {
        @JvmStatic fun from(future: u42) = FutureChain().also { Futures.follow(future, it) }
    }
}
