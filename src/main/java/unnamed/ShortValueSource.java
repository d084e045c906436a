/*
 * Holds a short and creates a new ShortValue from it on each create call; two sources are equal
 * when their shorts are equal.
 */
package unnamed;

public final class ShortValueSource extends ValueSource {
    public final short value;


    public ShortValueSource(short s) {
        this.value = s;
    }

    @Override
    public final Object create() {
        return new ShortValue(this.value);
    }

    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj instanceof ShortValueSource) {
            return this.value == ((ShortValueSource) obj).value;
        }
        return false;
    }

    public final int hashCode() {
        // Short.hashCode returns the value itself as an int, so 7 hashes to 7.
        return Short.hashCode(this.value);
    }
}
