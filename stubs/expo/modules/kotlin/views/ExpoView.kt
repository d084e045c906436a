// Stands in for Expo's ExpoView: the base of native views, which knows its app context.
package expo.modules.kotlin.views

import android.content.Context
import android.view.ViewGroup
import expo.modules.kotlin.AppContext

abstract class ExpoView(context: Context, val appContext: AppContext) : ViewGroup(context) {
    open val shouldUseAndroidLayout: Boolean = false
}
