// Stands in for Expo's ApplicationLifecycleDispatcher: g caches the packages' lifecycle listeners.
package unnamed;

import java.util.List;

public class ye2 {
    public static List<z52> g;
}
