// Stands in for Expo's ApplicationLifecycleDispatcher: listeners caches the packages' lifecycle
// listeners.
package expo.modules;

import expo.modules.core.interfaces.ApplicationLifecycleListener;
import java.util.List;

public class ApplicationLifecycleDispatcher {
    public static List<ApplicationLifecycleListener> listeners;
}
