/*
 * Comparator that sorts relay statuses lexicographically by url string; the mode argument is
 * ignored.
 */
package unnamed;

import java.util.Comparator;

/** Orders relay statuses by url. */
public final class FieldComparator implements Comparator<RelayStatus> {
    public FieldComparator(int mode) {
    }

    @Override
    public int compare(RelayStatus a, RelayStatus b) {
        return a.url.compareTo(b.url);
    }
}
