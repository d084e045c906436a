// Stands in for React Native's ReactNativeFeatureFlagsCxxInterop: keeps the provider that overrides
// the default feature flags.
package com.facebook.react.internal.featureflags;

public class ReactNativeFeatureFlagsCxxInterop {
    public static Object provider;

    public static void override(Object provider) {
        ReactNativeFeatureFlagsCxxInterop.provider = provider;
    }
}
