// Stands in for React Native's ReactActivityDelegate: a() sets a plain root view for the JS component
// b (its tag) as the activity's content; with no JS to wait for, the content has then appeared.
package unnamed;

import android.app.Activity;
import android.os.Bundle;
import android.widget.FrameLayout;
import com.facebook.react.bridge.ReactMarker;

public class p03 {
    protected final Activity a;
    protected final String b;

    public p03(Activity a, String b) {
        this.a = a;
        this.b = b;
    }

    public void a(Bundle savedInstanceState) {
        FrameLayout root = new FrameLayout(a);
        root.setTag(b);
        a.setContentView(root);
        ReactMarker.logMarker("CONTENT_APPEARED");
    }
}
