// Stands in for React Native's ReleaseLevel.
package unnamed;

public enum dc3 {
    EXPERIMENTAL, CANARY, STABLE
}
