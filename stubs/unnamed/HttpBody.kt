// Stand-ins for the HTTP library pieces (OkHttp/Okio and Kotlin, bundled and minified) that
// BodyAdapter uses: RequestPayload (okhttp3.RequestBody), MimeType (MediaType, with its parser;
// BodyAdapter called it Bech32.parseMimeType, a name the app's Bech32 holds), DataSink
// (okio.BufferedSink), CountingSink (a progress-reporting ForwardingSink), BufferedDataSink
// (Okio.buffer(sink)), LazyValue (Kotlin's lazy) and LengthThunk (the merged lambda class
// BodyAdapter called CloseListener, a name the app's CloseListener holds).
package unnamed

import java.io.ByteArrayOutputStream
import java.io.IOException
import java.util.regex.Pattern

class MimeType(@JvmField val text: String) {
    override fun toString() = text

    companion object {
        @JvmField val typePattern: Pattern = Pattern.compile("([a-zA-Z0-9-!#$%&'*+.^_`{|}~]+)/([a-zA-Z0-9-!#$%&'*+.^_`{|}~]+)")

        /** "type/subtype; params" to a MimeType; IllegalArgumentException when there is no subtype. */
        @JvmStatic fun parseMimeType(text: String): MimeType {
            val m = typePattern.matcher(text)
            require(m.lookingAt()) { "No subtype found for: \"$text\"" }
            return MimeType(text)
        }
    }
}

abstract class RequestPayload {
    abstract fun contentType(): MimeType?

    /** -1 when unknown. */
    open fun contentLength(): Long = -1

    @Throws(IOException::class)
    abstract fun writeTo(sink: DataSink)
}

interface DataSink {
    @Throws(IOException::class)
    fun write(bytes: ByteArray)

    @Throws(IOException::class)
    fun flush()
}

/** Passes writes on and reports (bytes written so far, total) after each. */
class CountingSink(private val sink: DataSink, private val total: Long, private val progress: (Long, Long) -> Any?) : DataSink {
    private var written = 0L

    override fun write(bytes: ByteArray) {
        sink.write(bytes)
        written += bytes.size
        progress(written, total)
    }

    override fun flush() = sink.flush()
}

/** Holds writes until flush(), then passes them on in one write. */
class BufferedDataSink(private val sink: DataSink) : DataSink {
    private val held = ByteArrayOutputStream()

    override fun write(bytes: ByteArray) = held.write(bytes)

    override fun flush() {
        if (held.size() > 0) sink.write(held.toByteArray())
        held.reset()
        sink.flush()
    }
}

class LazyValue(initializer: () -> Any?) : Lazy<Any?> by lazy(initializer)

/** Kind 16: the length of the payload a mode-0 BodyAdapter wraps; otherwise the DocumentFile's length. */
class LengthThunk(private val kind: Int, private val target: Any) : () -> Any {
    override fun invoke(): Any =
        if (kind == 16) ((target as BodyAdapter).source as RequestPayload).contentLength() else (target as DocumentFile).length()
}
