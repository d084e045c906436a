/*
 * Turns a request body into one of two forms, chosen by constructor: mode 0 wraps another
 * RequestPayload and reports write progress to a two-argument callback, and mode 1 sends a
 * DocumentFile's whole contents under a given MIME type. The length is worked out on first request
 * by a LengthThunk and cached in a LazyValue, so contentLength and writeTo share one computed
 * value.
 */
package unnamed;

import java.io.InputStream;
import java.util.regex.Pattern;

import kotlin.jvm.functions.Function2;

public final class BodyAdapter extends RequestPayload {

    /**
     * 0 or 1, fixed by the constructor; it decides how source and argument must be cast.
     */
    public final int mode;

    public final Object source;
    public final Object argument;
    public final LazyValue lazyLength;

    public BodyAdapter(RequestPayload extractor, Function2 prependBytes) {
        this.mode = 0;
        this.source = extractor;
        this.argument = prependBytes;
        LengthThunk initializer = new LengthThunk(16, this);
        this.lazyLength = new LazyValue(initializer);
    }

    @Override
    public final long contentLength() {
        switch (this.mode) {
            case 0:
                // Both modes read the same cached length.
                return ((Number) this.lazyLength.getValue()).longValue();
        }
        return ((Number) this.lazyLength.getValue()).longValue();
    }

    @Override
    public final MimeType contentType() {
        switch (this.mode) {
            case 0:
                return ((RequestPayload) this.source).contentType();
        }

        // Mode 1: the MIME string is parsed here; a null or unparsable string gives a null content
        // type instead of an exception.
        String mimeType = (String) this.argument;
        MimeType mediaType = null;
        if (mimeType != null) {
            Pattern pattern = MimeType.typePattern;
            try {
                mediaType = MimeType.parseMimeType(mimeType);
            } catch (IllegalArgumentException e) {
            }
        }
        return mediaType;
    }

    @Override
    public final void writeTo(DataSink sink) {
        try {
            int mode = this.mode;
            Object source = this.source;
            switch (mode) {
                case 0:
                    // The counting sink is given the total length and the progress callback; the
                    // wrapped payload writes into a buffer on top of it.
                    CountingSink sourceStream = new CountingSink(sink, ((Number) this.lazyLength.getValue()).longValue(), (Function2) this.argument);
                    BufferedDataSink prependedSink = new BufferedDataSink(sourceStream);
                    ((RequestPayload) source).writeTo(prependedSink);
                    // Flushing pushes the last buffered bytes through the counting sink before
                    // writeTo returns.
                    prependedSink.flush();
                    return;
                default:
                    InputStream input = ((DocumentFile) source).openInputStream();
                    try {
                        // Reads the whole file into memory before writing it.
                        sink.write(kotlin.io.ByteStreamsKt.readBytes(input));
                    } catch (Throwable throwable) {
                        try {
                            throw throwable;
                        } finally {
                            // On failure the stream is closed, with the error passed along, before
                            // the error propagates; the success path closes it on the next line.
                            Closeables.closeFinally(input, throwable);
                        }
                    }
                    input.close();
                    return;
            }
        } catch (Throwable thrown) {
            // Lets checked exceptions such as IOException leave writeTo without being declared or
            // wrapped.
            throw rethrowUnchecked(thrown);
        }
    }

    public BodyAdapter(DocumentFile file, String mimeType) {
        this.mode = 1;
        this.source = file;
        this.argument = mimeType;
        LengthThunk initializer = new LengthThunk(19, file);
        this.lazyLength = new LazyValue(initializer);
    }

    // Rethrows any throwable, checked ones included, without declaring it
    private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
