// Stands in for React Native's DefaultNewArchitectureEntryPoint: releaseLevel, the release level
// whose feature flags the app loads.
package com.facebook.react.defaults;

import com.facebook.react.common.ReleaseLevel;

public class DefaultNewArchitectureEntryPoint {
    public static ReleaseLevel releaseLevel;
}
