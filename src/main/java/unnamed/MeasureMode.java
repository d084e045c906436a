/*
 * Enumerates three measurement modes: UNDEFINED, EXACTLY and AT_MOST.
 */
package unnamed;

public enum MeasureMode {
    UNDEFINED,
    EXACTLY,
    AT_MOST
}
