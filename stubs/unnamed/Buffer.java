// Stands in for Okio's Buffer (bundled, minified): bytes kept in a circular list of
// array slices (Segment), with their total size.
package unnamed;

public final class Buffer {
    public Segment head;
    public long size;

    public void append(Segment segment) {
        if (head == null) {
            head = segment.prev = segment.next = segment;
        } else {
            head.prev.push(segment);
        }
        size += segment.limit - segment.pos;
    }

    /** Copies byteCount bytes from offset on into out; this buffer is left as it is. */
    public Buffer copyTo(Buffer out, long offset, long byteCount) {
        byte[] bytes = new byte[(int) byteCount];
        int n = 0;
        for (Segment s = head; n < byteCount; s = s.next) {
            int length = s.limit - s.pos;
            if (offset >= length) {
                offset -= length;
                continue;
            }
            int count = (int) Math.min(length - offset, byteCount - n);
            System.arraycopy(s.data, s.pos + (int) offset, bytes, n, count);
            n += count;
            offset = 0;
        }
        out.append(new Segment(bytes, 0, n, false, true));
        return this;
    }

    /** Takes every byte out of this buffer. */
    public byte[] readByteArray() {
        byte[] bytes = new byte[(int) size];
        int n = 0;
        for (Segment s = head; n < bytes.length; s = s.next) {
            System.arraycopy(s.data, s.pos, bytes, n, s.limit - s.pos);
            n += s.limit - s.pos;
        }
        head = null;
        size = 0;
        return bytes;
    }
}
