// Stands in for an R8-merged lambda class; p4(24, application) is the React host's initializer.
package unnamed;

public class p4 {
    public p4(int a, Object b) {
    }
}
