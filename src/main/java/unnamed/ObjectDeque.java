/*
 * A first-in, first-out queue over an ArrayDeque that also counts its elements in the public field
 * size.
 */
package unnamed;

import java.util.ArrayDeque;

/** A deque whose size is a field. */
public final class ObjectDeque {
    public int size;
    private final ArrayDeque<Object> items = new ArrayDeque<>();

    public void addLast(Object item) {
        items.addLast(item);
        size++;
    }

    public Object removeFirst() {
        Object first = items.removeFirst();
        // On an empty deque, removeFirst throws before this line, so size never goes below zero.
        size--;
        return first;
    }

    public Object first() {
        return items.getFirst();
    }

    public boolean isEmpty() {
        return size == 0;
    }
}
