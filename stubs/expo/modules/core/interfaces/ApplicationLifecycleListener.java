// Stands in for Expo's ApplicationLifecycleListener.
package expo.modules.core.interfaces;

public interface ApplicationLifecycleListener {
}
