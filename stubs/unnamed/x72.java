// Stands in for an R8-merged lambda class (x72(n): case n); x72(29) is the splash screen's keep
// condition, true until the content appears; x72(12, f) is a function that calls f.
package unnamed;

import androidx.core.splashscreen.SplashScreen;
import expo.modules.splashscreen.SplashScreenManager;
import kotlin.jvm.functions.Function1;

public class x72 implements SplashScreen.KeepOnScreenCondition, Function1<Object, Object> {
    private final int a;
    private Function1<Object, Object> b;

    public x72(int a) {
        this.a = a;
    }

    public x72(int a, Function1<Object, Object> b) {
        this(a);
        this.b = b;
    }

    @Override
    public boolean shouldKeepOnScreen() {
        return SplashScreenManager.keepSplashScreen;
    }

    @Override
    public Object invoke(Object value) {
        return b.invoke(value);
    }
}
