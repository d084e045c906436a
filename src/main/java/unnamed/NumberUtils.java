package unnamed;

import kotlin.text.StringsKt;

/** Number parsing from the Kotlin stdlib. */
public final class NumberUtils {
    public static Integer toIntOrNull(String text) {
        return StringsKt.toIntOrNull(text);
    }
}
