// Stands in for Okio's ByteString (bundled, minified), the base of SegmentedByteString: immutable
// bytes held in one array.
package unnamed;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.Base64;

public class ByteString {
    public static final ByteString EMPTY = new ByteString(new byte[0]);

    public final byte[] data;
    /** 0 until hashCode() has run. */
    public int cachedHashCode;

    public ByteString(byte[] data) {
        this.data = data;
    }

    public String utf8() {
        return new String(copyBytes(), StandardCharsets.UTF_8);
    }

    public ByteString digest(String algorithm) {
        try {
            return new ByteString(MessageDigest.getInstance(algorithm).digest(data));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalArgumentException(e);
        }
    }

    public int size() {
        return data.length;
    }

    public String base64() {
        return Base64.getEncoder().encodeToString(copyBytes());
    }

    public byte[] toByteArray() {
        return data.clone();
    }

    public boolean equals(Object o) {
        return o == this || o instanceof ByteString && ((ByteString) o).size() == data.length && ((ByteString) o).rangeEquals(0, 0, data.length, data);
    }

    public byte getByte(int pos) {
        return data[pos];
    }

    /** Whether byteCount bytes from offset equal other's from otherOffset; false when out of range. */
    public boolean rangeEquals(int offset, int otherOffset, int byteCount, byte[] other) {
        if (offset < 0 || offset > data.length - byteCount || otherOffset < 0 || otherOffset > other.length - byteCount) {
            return false;
        }
        for (int i = 0; i < byteCount; i++) {
            if (data[offset + i] != other[otherOffset + i]) {
                return false;
            }
        }
        return true;
    }

    /** Whether the first byteCount bytes of this and of other are the same. */
    public boolean startsWith(ByteString other, int byteCount) {
        return other.rangeEquals(0, 0, byteCount, data);
    }

    public int hashCode() {
        return cachedHashCode != 0 ? cachedHashCode : (cachedHashCode = Arrays.hashCode(data));
    }

    public ByteString toAsciiLowercase() {
        byte[] lower = data.clone();
        for (int i = 0; i < lower.length; i++) {
            if (lower[i] >= 'A' && lower[i] <= 'Z') {
                lower[i] += 'a' - 'A';
            }
        }
        return Arrays.equals(lower, data) ? this : new ByteString(lower);
    }

    /** The bytes themselves, not a copy. */
    public byte[] copyBytes() {
        return data;
    }

    /** Appends the first byteCount bytes to buffer, sharing this string's array. */
    public void writeTo(Buffer buffer, int byteCount) {
        buffer.append(new Segment(data, 0, byteCount, true, false));
    }

    public String toString() {
        return "[size=" + size() + " base64=" + base64() + "]";
    }
}
