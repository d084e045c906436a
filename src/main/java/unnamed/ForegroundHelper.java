package unnamed;

import android.app.Notification;

public final class ForegroundHelper {
    /** Shows the service notification at once (Android 12 and later may delay it otherwise). */
    public static void setForegroundBehavior(Notification.Builder builder) {
        builder.setForegroundServiceBehavior(Notification.FOREGROUND_SERVICE_IMMEDIATE);
    }
}
