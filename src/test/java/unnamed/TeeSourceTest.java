/*
 * Checks that TeeSource honors the requested byte count: reading 10 bytes from a 100-byte upstream
 * must put exactly 10 bytes in the sink and write the same 10 to the cache stream, not the whole
 * body.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayOutputStream;
import java.util.Arrays;

import org.junit.Test;

/** The bundled HTTP cache's tee: what is read through it is copied to the cache as well. */
public class TeeSourceTest {
    @Test
    public void readsNoMoreThanAskedAndCopiesIt() throws Exception {
        byte[] body = new byte[100];
        UpstreamSource upstream = new UpstreamSource() {
            int pos;

            @Override
            public long read(Buffer sink, long byteCount) {
                if (pos == body.length) return -1;
                // The upstream hands over at most byteCount bytes per read and -1 at the end, so
                // any excess in the sink or cache would come from TeeSource itself.
                int n = (int) Math.min(byteCount, body.length - pos);
                sink.append(new Segment(Arrays.copyOfRange(body, pos, pos + n), 0, n, false, true));
                pos += n;
                return n;
            }

            @Override
            public Timeout timeout() {
                return new Timeout();
            }

            @Override
            public void close() {
            }
        };
        ByteArrayOutputStream cache = new ByteArrayOutputStream();
        Buffer sink = new Buffer();
        // The cache stream is wrapped in the sink TeeSource copies into, so cache.size() counts
        // exactly the bytes it copied.
        assertEquals(10, new TeeSource(upstream, () -> { }, new BufferedSink(cache)).read(sink, 10));
        assertEquals(10, sink.size);
        assertEquals(10, cache.size());
    }
}
