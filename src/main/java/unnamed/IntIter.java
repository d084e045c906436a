/*
 * Walks the ints from start up to, not including, end, with hasNext kept as a public field that
 * each nextInt call updates after its step, so callers can read it without a method call.
 */
package unnamed;

import java.util.Iterator;
import java.util.NoSuchElementException;

/** Kotlin's IntProgressionIterator, whose hasNext callers read as a field. */
public final class IntIter implements Iterator<Integer> {
    public boolean hasNext;
    private int next;
    private final int end;

    IntIter(int start, int end) {
        this.next = start;
        this.end = end;
        // An empty or reversed range, such as start 5 and end 3, starts with hasNext false, and
        // the first nextInt throws.
        this.hasNext = start < end;
    }

    public int nextInt() {
        if (!hasNext) {
            throw new NoSuchElementException();
        }
        int value = next++;
        hasNext = next < end;
        return value;
    }

    @Override
    public boolean hasNext() {
        return hasNext;
    }

    @Override
    public Integer next() {
        return nextInt();
    }
}
