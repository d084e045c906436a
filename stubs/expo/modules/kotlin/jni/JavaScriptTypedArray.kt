// Stands in for Expo modules core's JavaScriptTypedArray (a JS typed array reached over JNI): here
// the bytes it views.
package expo.modules.kotlin.jni

class JavaScriptTypedArray(private val bytes: ByteArray) {
    /** The length in bytes (the minified length getter). */
    fun f(): Int = bytes.size

    fun readByte(index: Int): Byte = bytes[index]
}
