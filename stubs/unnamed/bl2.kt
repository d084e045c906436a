// Stands in for CameraX's OptionsBundle and the mutable one builders hold: config options by key;
// m(option, value) inserts one, c(bundle) copies a bundle.
package unnamed

class bl2(val options: HashMap<Any, Any?> = HashMap()) {
    fun m(option: Any, value: Any?) {
        options[option] = value
    }

    companion object {
        @JvmStatic fun c(bundle: bl2) = bl2(HashMap(bundle.options))
    }
}
