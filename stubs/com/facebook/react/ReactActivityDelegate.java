// Stands in for React Native's ReactActivityDelegate: onCreate sets a plain root view for the JS
// component (its tag) as the activity's content; with no JS to wait for, the content has then appeared.
package com.facebook.react;

import android.app.Activity;
import android.os.Bundle;
import android.widget.FrameLayout;
import com.facebook.react.bridge.ReactMarker;

public class ReactActivityDelegate {
    private final Activity activity;
    private final String mainComponentName;

    public ReactActivityDelegate(Activity activity, String mainComponentName) {
        this.activity = activity;
        this.mainComponentName = mainComponentName;
    }

    public String getMainComponentName() {
        return mainComponentName;
    }

    public void onCreate(Bundle savedInstanceState) {
        FrameLayout root = new FrameLayout(activity);
        root.setTag(mainComponentName);
        activity.setContentView(root);
        ReactMarker.logMarker("CONTENT_APPEARED");
    }
}
