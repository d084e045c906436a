package unnamed;

import android.content.Context;
import android.content.Intent;
import android.os.Build;

import expo.modules.kinkosigner.BunkerService;

public final class ServiceLauncher {
    /** Starts BunkerService as a foreground service. */
    public static void start(Context context) {
        Intent intent = new Intent(context, BunkerService.class);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            context.startForegroundService(intent);
        } else {
            context.startService(intent);
        }
    }
}
