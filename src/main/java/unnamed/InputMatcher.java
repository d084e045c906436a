/*
 * Tests whether a MatchCandidate matches; DEFAULT_INSTANCE is an InputMatcherImpl built with 21.
 */
package unnamed;

public interface InputMatcher {
    public static final InputMatcherImpl DEFAULT_INSTANCE = new InputMatcherImpl(21);

    boolean matches(MatchCandidate input);
}
