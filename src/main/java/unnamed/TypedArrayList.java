/*
 * Presents a JavaScript typed array as an indexed list of Byte values. The size is whatever
 * array.f() returns, get reads one byte after a bounds check, and iteration goes through an
 * ArrayIterator over this list.
 */
package unnamed;

import expo.modules.kotlin.jni.JavaScriptTypedArray;

import java.util.Iterator;

public final class TypedArrayList implements SizedList, Indexable, ElementSource {
    public final JavaScriptTypedArray array;

    public TypedArrayList(JavaScriptTypedArray array) {
        this.array = array;
    }

    @Override
    public final JavaScriptTypedArray getTypedArray() {
        return this.array;
    }

    @Override
    public final int size() {
        return this.array.f();
    }

    @Override
    public final Object get(int i) {
        // An index outside 0 to size()-1 throws before any read: with size 4, get(4) throws.
        if (i < 0 || i >= size()) {
            throw new IndexOutOfBoundsException();
        }
        return Byte.valueOf(this.array.readByte(i));
    }

    @Override
    public final Iterator iterator() {
        return new ArrayIterator(this);
    }
}
