package unnamed;

import java.util.Arrays;
import java.util.List;

/** Arrays as lists (JDK). */
public final class ArrayUtils {
    public static List listOf(Object[] items) {
        return Arrays.asList(items);
    }
}
