package unnamed;

import android.app.Notification;

/** Shows the service notification at once (Android 12 and later may delay it otherwise). */
public final class ForegroundHelper {
    public static void setForegroundBehavior(Notification.Builder builder) {
        builder.setForegroundServiceBehavior(Notification.FOREGROUND_SERVICE_IMMEDIATE);
    }
}
