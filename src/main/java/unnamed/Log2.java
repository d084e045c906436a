package unnamed;

import android.util.Log;

/** The app's log lines, under the tag "Kinko". */
public final class Log2 {
    private static final String TAG = "Kinko";

    public static void error(String message) {
        Log.e(TAG, message);
    }

    public static void warn(String message) {
        Log.w(TAG, message);
    }
}
