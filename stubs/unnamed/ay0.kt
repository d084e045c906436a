// Stands in for Expo's ExpoView: the base of native views, which knows its app context.
package unnamed

import android.content.Context
import android.view.ViewGroup

abstract class ay0(context: Context, val appContext: uc) : ViewGroup(context) {
    open val shouldUseAndroidLayout: Boolean = false
}
