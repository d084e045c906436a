// Stands in for Expo modules core's module definition DSL: it holds OnCreate and the functions by
// name. A function takes the JS arguments as a list (numbers as Double, arrays as List, objects as
// Map) and converts numbers to Int where it declares Int.
package expo.modules.kotlin.modules

import kotlin.reflect.KType

fun ModuleDefinition(block: ModuleDefinitionBuilder.() -> Unit) = ModuleDefinitionBuilder().apply(block)

class ModuleDefinitionBuilder {
    var onCreate: () -> Unit = {}
    val functions = HashMap<String, (List<Any?>) -> Any?>()

    fun Name(name: String) {}
    fun Events(vararg names: String) {}
    fun OnCreate(body: () -> Unit) { onCreate = body }
    fun OnDestroy(body: () -> Unit) {}

    fun <R> Function(name: String, body: () -> R) { functions[name] = { body() } }
    fun <R> AsyncFunction(name: String, body: () -> R) = Function(name, body)
    /** The i-th JS argument (null when missing), a number made Int where Int is declared. */
    fun arg(args: List<Any?>, i: Int, type: KType): Any? {
        val value = args.getOrNull(i)
        return if (type.classifier == Int::class) (value as Number?)?.toInt() else value
    }
}
