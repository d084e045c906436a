// Stands in for AndroidX's SplashScreen (core-splashscreen): Impl (Impl31 from Android 12 on)
// installs it over the window, which then draws nothing while the condition set by
// setKeepOnScreenCondition keeps the splash screen on screen.
package androidx.core.splashscreen;

import android.app.Activity;

public class SplashScreen {
    public interface KeepOnScreenCondition {
        boolean shouldKeepOnScreen();
    }

    public static class Impl {
        protected final Activity activity;
        private KeepOnScreenCondition keep;

        public Impl(Activity activity) {
            this.activity = activity;
        }

        public void install() {
            activity.getWindow().getDecorView().getViewTreeObserver()
                    .addOnPreDrawListener(() -> keep == null || !keep.shouldKeepOnScreen());
        }

        public void setKeepOnScreenCondition(KeepOnScreenCondition keep) {
            this.keep = keep;
        }
    }

    public static class Impl31 extends Impl {
        public Impl31(Activity activity) {
            super(activity);
        }
    }
}
