// Stands in for Expo modules core's AppContext: the React context, the way events reach JS, and the
// current activity. Expo views know the same context as unnamed.uc, which it extends.
package expo.modules.kotlin

import android.app.Activity
import com.facebook.react.bridge.ReactApplicationContext
import unnamed.uc

class AppContext @JvmOverloads constructor(
    val reactContext: ReactApplicationContext?,
    currentActivity: Activity? = null,
    val sendEvent: (name: String, body: Map<String, Any?>) -> Unit,
) : uc(currentActivity)
