// Stands in for a holder of callbacks (a) run once per lifecycle listener on a configuration change.
package unnamed;

import java.util.ArrayList;
import kotlin.jvm.functions.Function0;

public class ui2 {
    public static final ArrayList<Function0<Object>> a = new ArrayList<>();
}
