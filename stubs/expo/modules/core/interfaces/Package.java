// Stands in for Expo's Package: createApplicationLifecycleListeners() gives its application
// lifecycle listeners.
package expo.modules.core.interfaces;

import java.util.List;

public interface Package {
    List<ApplicationLifecycleListener> createApplicationLifecycleListeners();
}
