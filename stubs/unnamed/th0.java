// Stands in for React Native's new-architecture entry point; O() loads its native libraries, of
// which this host has none.
package unnamed;

public class th0 {
    public static void O() {
    }
}
