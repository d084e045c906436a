// Stands in for a holder of callbacks (a) run once per lifecycle listener on a configuration change.
package unnamed;

import java.util.ArrayList;

public class ui2 {
    public static final ArrayList<db1> a = new ArrayList<>();
}
