/*
 * Holds an immutable byte string spread across several byte arrays without joining them, using a
 * directory that maps logical positions to slices of those arrays. The directory's first
 * segments.length entries give each segment's cumulative end position in the logical string, and
 * the next segments.length entries give where each segment's bytes start inside its array.
 * Lookups, comparisons, hashing and digests walk the slices in order. Text conversions first
 * flatten the bytes with copyBytes and then delegate to a plain ByteString, while writeTo links
 * the slices into a buffer by reference.
 */
package unnamed;

import java.security.MessageDigest;
import java.util.Objects;

public final class SegmentedByteString extends ByteString {
    /**
     * Backing arrays in logical order; only the slice of each array that the directory describes
     * belongs to the string.
     */
    public final transient byte[][] segments;
    /**
     * Example: segment A with bytes starting at index 2 and length 3, and segment B starting at
     * index 0 with length 4, give directory [3, 7, 2, 0], so size is 7 and logical byte 5 is B[2].
     */
    public final transient int[] directory;

    public SegmentedByteString(byte[][] segments, int[] directory) {
        // The inherited data is the empty array, and every content read is overridden to go
        // through segments instead.
        super(ByteString.EMPTY.data);
        this.segments = segments;
        this.directory = directory;
    }

    @Override
    public final String utf8() {
        return new ByteString(copyBytes()).utf8();
    }

    @Override
    public final ByteString digest(String algorithm) {
        try {
            MessageDigest messageDigest = MessageDigest.getInstance(algorithm);
            byte[][] segmentArray = segments;
            int segmentCount = segmentArray.length;
            int segmentOffset = 0;
            // Each pass feeds only the bytes between the previous cumulative end and this one,
            // starting at the segment's own offset, so the digest covers exactly the logical bytes
            // in order.
            for (int s = 0; s < segmentCount; s++) {
                byte[] segmentData = segmentArray[s];
                int[] dir = directory;
                int dataOffset = dir[segmentCount + s];
                int segmentEnd = dir[s];
                messageDigest.update(segmentData, dataOffset, segmentEnd - segmentOffset);
                segmentOffset = segmentEnd;
            }
            byte[] digestBytes = messageDigest.digest();
            Objects.requireNonNull(digestBytes);
            return new ByteString(digestBytes);
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    @Override
    public final int size() {
        // The last cumulative end is the total length. This needs at least one segment, because an
        // empty array would make the index -1.
        return this.directory[this.segments.length - 1];
    }

    @Override
    public final String base64() {
        return new ByteString(copyBytes()).base64();
    }

    @Override
    public final byte[] toByteArray() {
        return copyBytes();
    }

    @Override
    public final boolean equals(Object o) {
        if (o != this) {
            if ((o instanceof ByteString)) {
                ByteString byteString = (ByteString) o;
                // Sizes are compared first, then startsWith compares all size() bytes slice by
                // slice without flattening.
                if (byteString.size() == size() && startsWith(byteString, size())) {
                    return true;
                }
            }
            return false;
        }
        return true;
    }

    @Override
    public final byte getByte(int pos) {
        byte[][] segmentArray = this.segments;
        int last = segmentArray.length - 1;
        int[] dir = this.directory;
        // Rejects a pos outside 0 to size()-1 before any segment lookup.
        ArgChecks.checkOffsetAndCount(dir[last], pos, 1L);
        int segment = SegmentLookup.segmentOf(this, pos);
        int segmentStart = segment == 0 ? 0 : dir[segment - 1];
        int dataOffset = this.directory[segmentArray.length + segment];
        byte[] segmentData = segmentArray[segment];
        // Converts pos to an index in the segment's array. With the example directory, pos 5 lies
        // in segment 1, which starts at 3 with offset 0, so the read is index (5 - 3) + 0 = 2.
        return segmentData[(pos - segmentStart) + dataOffset];
    }

    @Override
    public final boolean rangeEquals(int offset, int otherOffset, int byteCount, byte[] other) {
        // A range that falls outside either this string or other returns false instead of
        // throwing.
        if (offset < 0 || offset > size() - byteCount || otherOffset < 0 || otherOffset > other.length - byteCount) {
            return false;
        }
        int end = offset + byteCount;
        int segment = SegmentLookup.segmentOf(this, offset);
        int otherPos = otherOffset;
        while (offset < end) {
            int segmentStart = segment == 0 ? 0 : this.directory[segment - 1];
            int segmentSize = this.directory[segment] - segmentStart;
            byte[] segmentData = this.segments[segment];
            int dataOffset = this.directory[this.segments.length + segment];
            // count stops at whichever comes first, the requested end or this segment's end, so
            // one call can span several segments.
            int count = Math.min(end, segmentSize + segmentStart) - offset;
            // Maps the logical offset into the segment array: for segment A of the example and
            // offset 1, this gives 2 + 1 - 0 = 3.
            int segmentPos = (dataOffset + offset) - segmentStart;
            int j = 0;
            while (true) {
                if (j >= count) {
                    break;
                } else if (segmentData[j + segmentPos] != other[j + otherPos]) {
                    return false;
                } else {
                    j++;
                }
            }
            otherPos += count;
            offset += count;
            segment++;
        }
        return true;
    }

    @Override
    public final boolean startsWith(ByteString byteString, int byteCount) {
        // Only this string's length is checked here; bounds on byteString are left to its own
        // rangeEquals.
        if (size() - byteCount < 0) {
            return false;
        }
        int pos = 0;
        int segment = SegmentLookup.segmentOf(this, 0);
        int otherPos = 0;
        while (pos < byteCount) {
            int segmentStart = segment == 0 ? 0 : this.directory[segment - 1];
            int segmentSize = this.directory[segment] - segmentStart;
            byte[] segmentData = this.segments[segment];
            int dataOffset = this.directory[this.segments.length + segment];
            int count = Math.min(byteCount, segmentStart + segmentSize) - pos;
            // Asks the other string whether its bytes at otherPos equal this segment's slice, one
            // segment-sized chunk at a time.
            if (byteString.rangeEquals(otherPos, (dataOffset + pos) - segmentStart, count, segmentData)) {
                otherPos += count;
                pos += count;
                segment++;
            } else {
                return false;
            }
        }
        return true;
    }

    @Override
    public final int hashCode() {
        int cached = this.cachedHashCode;
        // Zero means the hash has not been computed yet, so a string whose hash really is zero is
        // rehashed on every call.
        if (cached != 0) {
            return cached;
        }
        byte[][] segmentArray = this.segments;
        int s = 0;
        int result = 1;
        int segmentCount = segmentArray.length;
        int[] dir = this.directory;
        int segmentStart = 0;
        while (s < segmentCount) {
            byte[] segmentData = segmentArray[s];
            int dataOffset = dir[segmentCount + s];
            int segmentEnd = dir[s];
            int limit = (segmentEnd - segmentStart) + dataOffset;
            for (int j = dataOffset; j < limit; j++) {
                // A 31-based polynomial over the logical bytes in order, starting from 1; bytes
                // outside each slice are never included.
                result = (result * 31) + segmentData[j];
            }
            s++;
            segmentStart = segmentEnd;
        }
        this.cachedHashCode = result;
        return result;
    }

    @Override
    public final ByteString toAsciiLowercase() {
        return new ByteString(copyBytes()).toAsciiLowercase();
    }

    @Override
    public final byte[] copyBytes() {
        byte[] result = new byte[size()];
        byte[][] segmentArray = this.segments;
        int s = 0;
        int segmentCount = segmentArray.length;
        int resultPos = 0;
        int segmentStart = 0;
        while (s < segmentCount) {
            byte[] segmentData = segmentArray[s];
            int[] dir = this.directory;
            int dataOffset = dir[segmentCount + s];
            int segmentEnd = dir[s];
            int count = segmentEnd - segmentStart;
            ArrayUtil.copyInto(segmentData, result, resultPos, dataOffset, dataOffset + count);
            resultPos += count;
            s++;
            segmentStart = segmentEnd;
        }
        return result;
    }

    @Override
    public final void writeTo(Buffer buffer, int byteCount) {
        // Writing always starts at logical position 0, so the first byteCount bytes are written.
        int segmentIndex = SegmentLookup.segmentOf(this, 0);
        int currentOffset = 0;
        while (currentOffset < byteCount) {
            int segmentStart = segmentIndex == 0 ? 0 : this.directory[segmentIndex - 1];
            int segmentEnd = this.directory[segmentIndex];
            int segmentLength = segmentEnd - segmentStart;
            byte[][] segmentArray = this.segments;
            int segmentOffset = this.directory[segmentArray.length + segmentIndex];
            int segmentAvailable = Math.min(byteCount, segmentStart + segmentLength) - currentOffset;
            int segmentDataOffset = (segmentOffset + currentOffset) - segmentStart;
            byte[] segmentData = segmentArray[segmentIndex];
            // The new segment refers to segmentData directly, so the bytes are not copied into the
            // buffer.
            Segment segment = new Segment(segmentData, segmentDataOffset, segmentDataOffset + segmentAvailable, true, false);
            Segment head = buffer.head;
            // An empty buffer gets a one-element ring whose prev and next both point to the
            // segment itself; otherwise the segment is handed to the ring's tail, head.prev.
            if (head == null) {
                segment.prev = segment;
                segment.next = segment;
                buffer.head = segment;
            } else {
                Segment tail = head.prev;
                tail.push(segment);
            }
            currentOffset += segmentAvailable;
            segmentIndex++;
        }
        // The buffer's size is updated once, after all byteCount bytes have been linked.
        buffer.size += (long) byteCount;
    }

    @Override
    public final String toString() {
        return new ByteString(copyBytes()).toString();
    }

    // Rethrows checked exceptions without declaring them
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
