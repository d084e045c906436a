// Stands in for an R8-merged static helper; g() is reached only for a release level ReleaseLevel lacks.
package unnamed;

public class o91 {
    public static void g() {
    }
}
