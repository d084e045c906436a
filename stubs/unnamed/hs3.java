// Stands in for AndroidX's SplashScreen as installed from Android 12 on.
package unnamed;

import android.app.Activity;

public class hs3 extends is3 {
    public hs3(Activity activity) {
        super(activity);
    }
}
