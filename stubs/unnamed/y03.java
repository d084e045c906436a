// Stands in for Expo's ReactActivityDelegateWrapper: hands the activity's calls to the delegate it wraps.
package unnamed;

import android.app.Activity;
import android.os.Bundle;

public class y03 extends p03 {
    private final p03 c;

    public y03(Activity activity, p03 delegate) {
        super(activity, delegate.b);
        c = delegate;
    }

    @Override
    public void a(Bundle savedInstanceState) {
        c.a(savedInstanceState);
    }
}
