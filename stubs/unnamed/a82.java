// Stands in for Expo's generated package list: o() lists the packages the app links.
package unnamed;

import java.util.ArrayList;
import java.util.List;

public class a82 {
    public static final List<tm2> a = new ArrayList<>();

    public static List<tm2> o() {
        return a;
    }
}
