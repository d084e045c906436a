// Stands in for Expo modules core's AppContext: the React context, the way events reach JS, the
// current activity, and (for views) the JS side that view events reach.
package expo.modules.kotlin

import android.app.Activity
import android.view.View
import com.facebook.react.bridge.ReactApplicationContext

class AppContext @JvmOverloads constructor(
    val reactContext: ReactApplicationContext?,
    val currentActivity: Activity? = null,
    val sendEvent: (name: String, body: Map<String, Any?>) -> Unit,
) {
    // What JS got: each view event's view, name and payload, in order.
    val events = ArrayList<Triple<View, String, Any?>>()
}
