/*
 * Installs as a view's window-insets listener, passing each view and its insets to WindowUtilKt.a
 * and returning the insets it gives back.
 */
package unnamed;

import android.view.View;
import android.view.WindowInsets;

import com.facebook.react.views.view.WindowUtilKt;

public final class ApplyInsetsListener implements View.OnApplyWindowInsetsListener {
    @Override // android.view.View.OnApplyWindowInsetsListener
    public final WindowInsets onApplyWindowInsets(View view, WindowInsets windowInsets) {
        return WindowUtilKt.a(view, windowInsets);
    }
}
