// Stand-ins for the Okio and OkHttp-cache pieces (bundled, minified) that TeeSource, Snapshot and
// SegmentedByteString use: Source (okio.Source), UpstreamSource (okio.BufferedSource), Timeout
// (okio.Timeout; it carries no deadline here), BufferedSink (okio.BufferedSink, writing to a
// stream), TeeCallback (the cache's CacheRequest), DiskCache (DiskLruCache, only kept by Snapshot),
// IoUtils (okhttp's Util: discard, closeQuietly) and SegmentLookup (okio's segment binary search).
package unnamed

import java.io.Closeable
import java.io.IOException
import java.io.OutputStream
import java.util.Arrays

class Timeout

interface Source : Closeable {
    /** Reads at most byteCount bytes into sink; -1 at the end. */
    @Throws(IOException::class)
    fun read(sink: Buffer, byteCount: Long): Long

    fun timeout(): Timeout
}

interface UpstreamSource : Source

interface TeeCallback {
    /** Gives up the copy being written. */
    fun cancel()
}

class DiskCache

class BufferedSink(private val out: OutputStream) : Closeable {
    @JvmField val buffer = Buffer()

    /** Writes what the buffer holds to the stream. */
    @Throws(IOException::class)
    fun emit() {
        out.write(buffer.readByteArray())
    }

    @Throws(IOException::class)
    override fun close() {
        emit()
        out.close()
    }
}

object IoUtils {
    /** Reads source to its end within timeoutMillis; false when time ran out first. */
    @JvmStatic @Throws(IOException::class)
    fun discard(source: Source, timeoutMillis: Int): Boolean {
        val deadline = System.nanoTime() + timeoutMillis * 1_000_000L
        val skip = Buffer()
        while (source.read(skip, 8192) != -1L) {
            skip.readByteArray()
            if (System.nanoTime() > deadline) return false
        }
        return true
    }

    @JvmStatic fun closeQuietly(closeable: Closeable?) {
        try {
            closeable?.close()
        } catch (e: Exception) {
        }
    }
}

object SegmentLookup {
    /** The segment holding byte pos: the first whose running end is past pos. */
    @JvmStatic fun segmentOf(byteString: SegmentedByteString, pos: Int): Int {
        val i = Arrays.binarySearch(byteString.directory, 0, byteString.segments.size, pos + 1)
        return if (i >= 0) i else i.inv()
    }
}
