// Stands in for a lazily made value (Kotlin's lazy): the React host, made by its initializer a.
package unnamed;

public class q04 {
    public q04(p4 a) {
    }
}
