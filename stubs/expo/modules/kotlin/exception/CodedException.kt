// Stands in for Expo modules core's CodedException: an error that reaches JS with a code.
package expo.modules.kotlin.exception

open class CodedException(val code: String, message: String?, cause: Throwable?) : RuntimeException(message, cause)
