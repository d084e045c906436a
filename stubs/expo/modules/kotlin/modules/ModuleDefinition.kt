// Stands in for Expo modules core's module definition DSL: it holds OnCreate, the functions by name
// and the module's view. A function takes the JS arguments as a list (numbers as Double, arrays as
// List, objects as Map) and converts numbers to Int where it declares Int.
package expo.modules.kotlin.modules

import android.content.Context
import android.view.View
import expo.modules.kotlin.AppContext
import kotlin.reflect.KClass
import kotlin.reflect.KType

fun ModuleDefinition(block: ModuleDefinitionBuilder.() -> Unit) = ModuleDefinitionBuilder().apply(block)

class ModuleDefinitionBuilder {
    var onCreate: () -> Unit = {}
    val functions = HashMap<String, (List<Any?>) -> Any?>()
    var view: ViewDefinitionBuilder<*>? = null

    fun Name(name: String) {}
    fun Events(vararg names: String) {}
    fun OnCreate(body: () -> Unit) { onCreate = body }
    fun OnDestroy(body: () -> Unit) {}

    fun <T : View> View(type: KClass<T>, block: ViewDefinitionBuilder<T>.() -> Unit) {
        view = ViewDefinitionBuilder(type).apply(block)
    }

    fun <R> Function(name: String, body: () -> R) { functions[name] = { body() } }
    fun <R> AsyncFunction(name: String, body: () -> R) = Function(name, body)
    /** The i-th JS argument (null when missing), a number made Int where Int is declared. */
    fun arg(args: List<Any?>, i: Int, type: KType): Any? {
        val value = args.getOrNull(i)
        return if (type.classifier == Int::class) (value as Number?)?.toInt() else value
    }
}

/** A module's view, as Expo's view manager uses it: created with (context, app context), props set by name. */
class ViewDefinitionBuilder<T : View>(private val type: KClass<T>) {
    val props = HashMap<String, (T, Any?) -> Unit>()

    fun Events(vararg names: String) {}
    inline fun <reified P> Prop(name: String, noinline body: (T, P) -> Unit) {
        props[name] = { view, value -> body(view, value as P) }
    }

    fun createView(context: Context, appContext: AppContext): T =
        type.java.getConstructor(Context::class.java, AppContext::class.java).newInstance(context, appContext)

    @Suppress("UNCHECKED_CAST")
    fun setProp(view: View, name: String, value: Any?) = props.getValue(name)(view as T, value)
}
