// Stands in for Kotlin's Function0 (a callback without arguments).
package unnamed;

public interface db1 {
    void invoke();
}
