/*
 * Lists five configuration keys, from ORIENTATION to NAVIGATION_BAR_HIDDEN, as enum constants.
 */
package unnamed;

public enum ScreenConfigKey {
    ORIENTATION,
    STYLE,
    HIDDEN,
    ANIMATED,
    NAVIGATION_BAR_HIDDEN,
    ;

    ScreenConfigKey() {
    }
}
