package unnamed;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;

import okhttp3.OkHttpClient;

/** The bunker's relay links by url, the subscription filter they send, and their timer. */
public final class RelayPool {
    public final ConcurrentHashMap<String, RelayConnection> connections = new ConcurrentHashMap<>();
    public volatile String filter;
    public volatile boolean shutDown;
    public final ScheduledExecutorService scheduler = Executors.newSingleThreadScheduledExecutor();
    public final OkHttpClient client = new OkHttpClient();
}
