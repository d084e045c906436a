// Stands in for AndroidX's ContextCompat API 34 helper: f(context) is the context's device id.
package unnamed

import android.content.Context

object h2 {
    @JvmStatic fun f(context: Context): Int = context.deviceId
}
