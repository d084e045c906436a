// Stands in for Expo modules core's Module: the host sets appContext, then reads definition().
package expo.modules.kotlin.modules

import expo.modules.kotlin.AppContext
import kotlin.reflect.typeOf

abstract class Module {
    lateinit var appContext: AppContext

    abstract fun definition(): ModuleDefinitionBuilder

    // Functions of one or more arguments; a lambda without parameters takes the builder's own.
    inline fun <reified P0, R> ModuleDefinitionBuilder.Function(name: String, noinline body: (P0) -> R) {
        functions[name] = { body(arg(it, 0, typeOf<P0>()) as P0) }
    }

    /**
     * An AsyncFunction is registered here just like a plain Function, and its body runs at once,
     * straight from the argument list. In Expo modules core, an AsyncFunction answers JS with a
     * promise instead.
     */
    inline fun <reified P0, R> ModuleDefinitionBuilder.AsyncFunction(name: String, noinline body: (P0) -> R) = Function<P0, R>(name, body)
    inline fun <reified P0, reified P1, R> ModuleDefinitionBuilder.AsyncFunction(name: String, noinline body: (P0, P1) -> R) {
        functions[name] = { body(arg(it, 0, typeOf<P0>()) as P0, arg(it, 1, typeOf<P1>()) as P1) }
    }
    inline fun <reified P0, reified P1, reified P2, R> ModuleDefinitionBuilder.AsyncFunction(name: String, noinline body: (P0, P1, P2) -> R) {
        functions[name] = { body(arg(it, 0, typeOf<P0>()) as P0, arg(it, 1, typeOf<P1>()) as P1, arg(it, 2, typeOf<P2>()) as P2) }
    }
    inline fun <reified P0, reified P1, reified P2, reified P3, R> ModuleDefinitionBuilder.AsyncFunction(name: String, noinline body: (P0, P1, P2, P3) -> R) {
        functions[name] = { body(arg(it, 0, typeOf<P0>()) as P0, arg(it, 1, typeOf<P1>()) as P1, arg(it, 2, typeOf<P2>()) as P2, arg(it, 3, typeOf<P3>()) as P3) }
    }
    inline fun <reified P0, reified P1, reified P2, reified P3, reified P4, R> ModuleDefinitionBuilder.AsyncFunction(name: String, noinline body: (P0, P1, P2, P3, P4) -> R) {
        functions[name] = {
            body(arg(it, 0, typeOf<P0>()) as P0, arg(it, 1, typeOf<P1>()) as P1, arg(it, 2, typeOf<P2>()) as P2,
                arg(it, 3, typeOf<P3>()) as P3, arg(it, 4, typeOf<P4>()) as P4)
        }
    }

    fun sendEvent(name: String, body: Map<String, Any?>) = appContext.sendEvent(name, body)
}
