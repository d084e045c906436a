// Stands in for Expo modules core's module definition DSL: it holds the name, events, lifecycle
// hooks and functions by name. A function takes the JS arguments as a list (numbers as Double,
// arrays as List, objects as Map) and converts numbers to the parameter types it declares.
package expo.modules.kotlin.modules

import kotlin.reflect.KType

fun ModuleDefinition(block: ModuleDefinitionBuilder.() -> Unit) = ModuleDefinitionBuilder().apply(block)

class ModuleDefinitionBuilder {
    var name = ""
    var events = emptyList<String>()
    var onCreate: () -> Unit = {}
    var onDestroy: () -> Unit = {}
    val functions = HashMap<String, (List<Any?>) -> Any?>()

    fun Name(name: String) { this.name = name }
    fun Events(vararg names: String) { events = names.toList() }
    fun OnCreate(body: () -> Unit) { onCreate = body }
    fun OnDestroy(body: () -> Unit) { onDestroy = body }

    fun <R> Function(name: String, body: () -> R) { functions[name] = { body() } }
    fun <R> AsyncFunction(name: String, body: () -> R) = Function(name, body)
    /** The i-th JS argument (null when missing), a number converted to the declared type. */
    fun arg(args: List<Any?>, i: Int, type: KType): Any? {
        val value = args.getOrNull(i)
        return when (type.classifier) {
            Int::class -> (value as Number?)?.toInt()
            Long::class -> (value as Number?)?.toLong()
            Double::class -> (value as Number?)?.toDouble()
            else -> value
        }
    }
}
