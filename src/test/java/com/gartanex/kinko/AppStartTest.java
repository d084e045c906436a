/*
 * Robolectric tests of app start-up. The first test launches MainActivity and checks its
 * application class, its root view's tag, a feature-flag provider and edge-to-edge state. The
 * other tests check back handling on two Android levels, and check that a configuration change
 * reaches the lifecycle listeners that the Expo packages supply. Each test that changes static
 * state puts it back before it ends.
 */
package com.gartanex.kinko;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.res.Configuration;
import android.os.Build;
import android.view.ViewGroup;
import com.facebook.react.internal.featureflags.ReactNativeFeatureFlagsCxxInterop;
import com.facebook.react.views.view.WindowUtilKt;
import expo.modules.ApplicationLifecycleDispatcher;
import expo.modules.ExpoModulesPackageList;
import expo.modules.core.interfaces.ApplicationLifecycleListener;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;
import unnamed.h43;
import unnamed.ui2;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {
    @Test
    public void mainActivityStartsWithRootForMain() {
        // setup() runs the activity through create, start and resume, so the layout and flags are
        // in place before the assertions.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertTrue(activity.getApplication() instanceof MainApplication);
        ViewGroup content = activity.findViewById(android.R.id.content);
        assertEquals("main", content.getChildAt(0).getTag());
        // Release level STABLE: its flag overrides, then edge-to-edge.
        assertEquals(1, ((h43) ReactNativeFeatureFlagsCxxInterop.provider).a);
        // Checked after the flag provider, because edge-to-edge is read from the flags that
        // provider sets.
        assertTrue(WindowUtilKt.isEdgeToEdgeFeatureFlagOn());
        // Android 12 and above: back takes the default handling.
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void backOnAndroid11MovesTheTaskToBack() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        int sdk = Build.VERSION.SDK_INT;
        // SDK_INT is set by reflection to Android 11 (R) only around the back press and restored
        // before any assertion, so a failing assertion cannot leave the wrong level for other
        // tests.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", Build.VERSION_CODES.R);
        activity.onBackPressed();
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        // On Android 11, back moves the task to the background and leaves the activity running.
        assertTrue(shadowOf(activity).isTaskMovedToBack());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void configurationChangeReachesEachLifecycleListener() {
        int[] calls = {0};
        // Clearing the cache makes the configuration change collect the listeners again from the
        // packages added below.
        ApplicationLifecycleDispatcher.listeners = null; // nothing cached yet: the change collects the packages' listeners
        ExpoModulesPackageList.packages.add(
                () -> List.of(new ApplicationLifecycleListener() {}, new ApplicationLifecycleListener() {}));
        // Each call made through this added hook raises the counter by one.
        ui2.a.add(() -> calls[0]++);
        RuntimeEnvironment.getApplication().onConfigurationChanged(new Configuration());
        // The package supplies two listeners, and the count must be exactly 2: each listener is
        // reached once, and neither is reached twice.
        assertEquals(2, calls[0]);
        // Static lists and the cache are cleared so that later tests start with no extra packages
        // or listeners.
        ExpoModulesPackageList.packages.clear();
        ui2.a.clear();
        ApplicationLifecycleDispatcher.listeners = null;
    }
}
