// Stands in for Expo's view event callback: l(payload) sends the view's event to JS.
package unnamed

class e6(private val view: ay0, private val name: String) {
    fun l(payload: Any?) {
        view.appContext.events.add(Triple(view, name, payload))
    }
}
