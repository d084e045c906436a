// Stands in for Expo's view event: calling it with a payload sends the view's event to JS.
package expo.modules.kotlin.viewevent

import expo.modules.kotlin.views.ExpoView

class ViewEvent<T>(private val view: ExpoView, private val name: String) {
    operator fun invoke(payload: T) {
        view.appContext.events.add(Triple(view, name, payload))
    }
}
