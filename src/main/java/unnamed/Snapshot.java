/*
 * Groups one disk-cache entry's open sources with its key and sequence number. Closing it passes
 * each source, in list order, to IoUtils.closeQuietly.
 */
package unnamed;

import java.io.Closeable;
import java.util.ArrayList;

public final class Snapshot implements Closeable {
    public final DiskCache cache;
    public final String key;
    public final long sequenceNumber;
    /**
     * Every element must be a Source, because close casts each element while iterating.
     */
    public final ArrayList sources;

    public Snapshot(DiskCache diskCache, String key, long sequenceNumber, ArrayList sources, long[] lengths) {
        this.cache = diskCache;
        this.key = key;
        this.sequenceNumber = sequenceNumber;
        this.sources = sources;
    }

    @Override // java.io.Closeable, java.lang.AutoCloseable
    public final void close() {
        for (Source source : (ArrayList<Source>) this.sources) {
            IoUtils.closeQuietly(source);
        }
    }
}
