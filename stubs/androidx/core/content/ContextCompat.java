// Stands in for AndroidX's ContextCompat: getMainExecutor(context), the context's main thread executor.
package androidx.core.content;

import android.content.Context;
import java.util.concurrent.Executor;

public class ContextCompat {
    public static Executor getMainExecutor(Context context) {
        return context.getMainExecutor();
    }
}
