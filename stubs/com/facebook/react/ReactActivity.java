// Stands in for React Native's ReactActivity: onCreate lets the delegate from
// createReactActivityDelegate() set the React root; back presses go to invokeDefaultOnBackPressed(),
// whose default is the activity's own back handling.
package com.facebook.react;

import android.app.Activity;
import android.os.Bundle;
import androidx.lifecycle.LifecycleOwner;

public abstract class ReactActivity extends Activity implements LifecycleOwner {
    protected abstract ReactActivityDelegate createReactActivityDelegate();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        createReactActivityDelegate().onCreate(savedInstanceState);
    }

    @Override
    public void onBackPressed() {
        invokeDefaultOnBackPressed();
    }

    public void invokeDefaultOnBackPressed() {
        super.onBackPressed();
    }
}
