// Stands in for React Native static members that R8 merged into one class: a, the release level.
package unnamed;

public class x94 {
    public static dc3 a;
}
