// Stands in for an R8-merged lambda class (x72(n): case n); x72(29) is the splash screen's keep
// condition, true until the content appears.
package unnamed;

public class x72 implements is3.KeepOnScreenCondition {
    private final int a;

    public x72(int a) {
        this.a = a;
    }

    @Override
    public boolean shouldKeepOnScreen() {
        return ks3.a;
    }
}
