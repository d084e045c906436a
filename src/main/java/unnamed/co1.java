package unnamed;

import java.util.Iterator;

/** Kotlin's IntRange (R8 name co1): the ints from start up to, not including, end. */
public final class co1 implements Iterable<Integer> {
    public final int start;
    public final int end;

    public co1(int start, int end) {
        this.start = start;
        this.end = end;
    }

    @Override
    public Iterator<Integer> iterator() {
        return new IntIter(start, end);
    }
}
