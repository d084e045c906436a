// Stands in for React Native's new-architecture feature-flag defaults; a picks the variant.
package unnamed;

public class h43 {
    public final int a;

    public h43(int a) {
        this.a = a;
    }
}
