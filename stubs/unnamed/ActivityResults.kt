// Stand-ins for the androidx activity-result and biometric pieces (bundled, minified) that
// SwitchRunnable calls: ResultRegistry (ActivityResultRegistry), ErrorCallback (the authentication
// error callback), ResultHandler (the success callback), ResultMapper and ResultPayload (the
// platform result and its unwrapping), ListenerHolder and IndexedListener (a held item listener).
package unnamed

import android.content.Intent

interface ResultRegistry {
    fun dispatchResult(requestCode: Int, resultCode: Int, data: Intent?): Boolean
}

interface ErrorCallback {
    fun onError(code: Int, message: CharSequence?)
}

interface ResultHandler {
    fun handle(result: Any?, code: Int)
}

class ResultPayload(@JvmField val value: Any?)

object ResultMapper {
    @JvmStatic fun map(payload: ResultPayload): Any? = payload.value
}

class ListenerHolder(@JvmField val listener: Any?)

interface IndexedListener {
    fun onItem(index: Int, item: Any?)
}
