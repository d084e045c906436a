package unnamed;

import android.app.NotificationManager;

import expo.modules.kinkosigner.BunkerService;

/** Shows the bunker's current state in the service notification; the service keeps running. */
public final class DelayedTask implements Runnable {
    private final BunkerService service;

    public DelayedTask(int mode, BunkerService service) {
        this.service = service;
    }

    @Override
    public void run() {
        synchronized (service) {
            service.setStopScheduled(false);
        }
        service.getSystemService(NotificationManager.class).notify(4613, service.buildNotification());
    }
}
