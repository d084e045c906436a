// Stands in for React Native's DefaultReactActivityDelegate, the delegate for a named JS component.
package com.facebook.react.defaults;

import android.app.Activity;
import com.facebook.react.ReactActivityDelegate;

public class DefaultReactActivityDelegate extends ReactActivityDelegate {
    public DefaultReactActivityDelegate(Activity activity, String mainComponentName) {
        super(activity, mainComponentName);
    }
}
