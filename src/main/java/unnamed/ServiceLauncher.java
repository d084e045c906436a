/*
 * Starts the bunker service from any context.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.os.Build;

import expo.modules.kinkosigner.BunkerService;

/** Starts BunkerService as a foreground service. */
public final class ServiceLauncher {
    public static void start(Context context) {
        Intent intent = new Intent(context, BunkerService.class);
        // startForegroundService exists only from Android 8.0 (API 26), so earlier versions use a
        // plain startService.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            context.startForegroundService(intent);
        } else {
            context.startService(intent);
        }
    }
}
