// Stands in for Expo's ApplicationLifecycleListener.
package unnamed;

public interface z52 {
}
