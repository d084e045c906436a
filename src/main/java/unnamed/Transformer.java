/*
 * Single-method function mapping one object to another.
 */
package unnamed;

public interface Transformer {
    Object apply(Object input);
}
