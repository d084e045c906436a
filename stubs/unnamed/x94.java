// Stands in for React Native and AndroidX static members that R8 merged into one class: a, the
// release level; o(context), the context's main thread executor (ContextCompat.getMainExecutor).
package unnamed;

import android.content.Context;
import java.util.concurrent.Executor;

public class x94 {
    public static dc3 a;

    public static Executor o(Context context) {
        return context.getMainExecutor();
    }
}
