// Stands in for Expo's view event delegate (`val onX by EventDispatcher()`): the view's event named
// after the property.
package unnamed

import kotlin.reflect.KProperty

class gg4<T>(private val view: ay0) {
    operator fun getValue(thisRef: Any?, property: KProperty<*>) = e6(view, property.name)
}
