package unnamed;

import android.app.Notification;
import android.app.Service;
import android.content.pm.ServiceInfo;

/** Android 14 and later: go foreground as the manifest's dataSync type. */
public final class NotificationHelper {
    public static void startForegroundWithType(Service service, Notification notification) {
        service.startForeground(4613, notification, ServiceInfo.FOREGROUND_SERVICE_TYPE_DATA_SYNC);
    }
}
