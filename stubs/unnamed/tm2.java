// Stands in for Expo's Package: b() gives its application lifecycle listeners.
package unnamed;

import java.util.List;

public interface tm2 {
    List<z52> b();
}
