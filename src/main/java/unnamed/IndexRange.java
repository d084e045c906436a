package unnamed;

import java.util.Iterator;

/** Kotlin's IntRange: the ints from start up to, not including, end. */
public final class IndexRange implements Iterable<Integer> {
    public final int start;
    public final int end;

    public IndexRange(int start, int end) {
        this.start = start;
        this.end = end;
    }

    @Override
    public Iterator<Integer> iterator() {
        return new IntIter(start, end);
    }
}
