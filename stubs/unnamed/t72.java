// Stands in for React Native's DefaultReactActivityDelegate, the delegate for a named JS component.
package unnamed;

import android.app.Activity;

public class t72 extends p03 {
    public t72(Activity activity, String mainComponentName) {
        super(activity, mainComponentName);
    }
}
