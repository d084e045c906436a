package unnamed;

import java.io.IOException;

public final class TeeSource implements Source {

    public boolean closed;

    /** Where everything read through this source is copied to. */
    public final BufferedSink sinkBuffer;

    /** The upstream source being read through. */
    public final UpstreamSource source;

    public final TeeCallback callback;

    public TeeSource(UpstreamSource source, TeeCallback callback, BufferedSink sinkBuffer) {
        this.source = source;
        this.callback = callback;
        this.sinkBuffer = sinkBuffer;
    }

    @Override
    public void close() throws IOException {

        if (!closed) {

            // try to drain the rest of the body; if that does not succeed, abandon the copy
            boolean discarded = false;
            try {
                discarded = IoUtils.discard(this, 100);
            } catch (IOException ignored) {}
            if (!discarded) {
                closed = true;
                callback.cancel();
            }

        }
        source.close();
    }

    @Override
    public long read(Buffer sink, long byteCount) throws IOException {
        long bytesRead = 0;
        try {
            bytesRead = source.read(sink, byteCount);
        } catch (IOException e) {
            if (!closed) {
                closed = true;
                callback.cancel();
            }
            throw e;
        }

        if (bytesRead == -1) {
            if (!closed) {
                closed = true;
                sinkBuffer.close();
            }
            return -1;
        }
        // copy what was just read into the sink
        sink.copyTo(sinkBuffer.buffer, sink.size - bytesRead, bytesRead);
        sinkBuffer.emit();
        return bytesRead;
    }

    @Override
    public Timeout timeout() {
        return source.timeout();
    }

}
