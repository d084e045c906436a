// Stands in for Expo's view event delegate (`val onX by EventDispatcher()`): the view's event named
// after the property.
package expo.modules.kotlin.viewevent

import expo.modules.kotlin.views.ExpoView
import kotlin.reflect.KProperty

class ViewEventDelegate<T>(private val view: ExpoView) {
    operator fun getValue(thisRef: Any?, property: KProperty<*>) = ViewEvent<T>(view, property.name)
}
