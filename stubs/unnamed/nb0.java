// Stands in for an R8-merged lambda class; nb0(view, 1) holds the view's drawing back while the
// splash screen stays (ks3.a), then removes itself.
package unnamed;

import android.view.View;
import android.view.ViewTreeObserver;

public class nb0 implements ViewTreeObserver.OnPreDrawListener {
    private final View a;

    public nb0(View a, int b) {
        this.a = a;
    }

    @Override
    public boolean onPreDraw() {
        if (ks3.a) return false;
        a.getViewTreeObserver().removeOnPreDrawListener(this);
        return true;
    }
}
