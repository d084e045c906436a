// Stands in for an R8-merged lambda class; nb0(view, 1) holds the view's drawing back while the
// splash screen stays (SplashScreenManager.keepSplashScreen), then removes itself.
package unnamed;

import android.view.View;
import android.view.ViewTreeObserver;
import expo.modules.splashscreen.SplashScreenManager;

public class nb0 implements ViewTreeObserver.OnPreDrawListener {
    private final View a;

    public nb0(View a, int b) {
        this.a = a;
    }

    @Override
    public boolean onPreDraw() {
        if (SplashScreenManager.keepSplashScreen) return false;
        a.getViewTreeObserver().removeOnPreDrawListener(this);
        return true;
    }
}
