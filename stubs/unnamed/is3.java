// Stands in for AndroidX's SplashScreen (core-splashscreen): a() installs it over the window, which
// then draws nothing while the condition set by b() keeps the splash screen on screen.
package unnamed;

import android.app.Activity;

public class is3 {
    public interface KeepOnScreenCondition {
        boolean shouldKeepOnScreen();
    }

    protected final Activity activity;
    private KeepOnScreenCondition keep;

    public is3(Activity activity) {
        this.activity = activity;
    }

    public void a() {
        activity.getWindow().getDecorView().getViewTreeObserver()
                .addOnPreDrawListener(() -> keep == null || !keep.shouldKeepOnScreen());
    }

    public void b(KeepOnScreenCondition keep) {
        this.keep = keep;
    }
}
