// Stand-ins for the reflection pieces (Kotlin reflect, bundled and minified) that TypeThunk uses:
// ValueProvider (Function0), LazyProvider (the lazily computed Java type), Binder (a type holder
// whose key resolves to its class) and TypeHelper (a Java Type's raw class).
package unnamed

import java.lang.reflect.GenericArrayType
import java.lang.reflect.ParameterizedType
import java.lang.reflect.Type
import java.lang.reflect.TypeVariable
import java.lang.reflect.WildcardType

interface ValueProvider {
    fun invoke(): Any?
}

fun interface LazyProvider {
    fun invoke(): Any?
}

class Binder(@JvmField val key: Type, @JvmField val provider: LazyProvider?) {
    fun resolve(key: Any): Any = TypeHelper.resolveClass(key as Type)
}

object TypeHelper {
    @JvmStatic fun resolveClass(type: Type): Class<*> = when (type) {
        is Class<*> -> type
        is ParameterizedType -> resolveClass(type.rawType)
        is GenericArrayType -> java.lang.reflect.Array.newInstance(resolveClass(type.genericComponentType), 0).javaClass
        is WildcardType -> resolveClass(type.upperBounds[0])
        else -> resolveClass((type as TypeVariable<*>).bounds[0])
    }
}
