// Stands in for React Native's experimental new-architecture feature-flag defaults.
package unnamed;

public class i43 {
    public i43(int a) {
    }
}
