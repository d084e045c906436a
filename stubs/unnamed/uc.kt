// Stands in for Expo's AppContext as views know it (expo.modules.kotlin.AppContext extends it): the
// current activity, and the JS side that view events reach.
package unnamed

import android.app.Activity
import android.view.View

open class uc(private val activity: Activity?) {
    // What JS got: each view event's view, name and payload, in order.
    val events = ArrayList<Triple<View, String, Any?>>()

    // currentActivity
    fun b(): Activity? = activity
}
