package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * Requests waiting for the user (pending) and answered ones (results) not yet handed back to the
 * SignActivity that asked (activityRef). INSTANCE is the lock.
 */
public final class SignIntents {
    public static final SignIntents INSTANCE = new SignIntents();
    public static final ArrayList<BunkerRequest> pending = new ArrayList<>();
    public static final ArrayList<SignEntry> results = new ArrayList<>();
    /** The JS module's onPendingChanged. */
    public static volatile UpdateListener updateListener;
    public static WeakReference<Activity> activityRef;

    public static List<BunkerRequest> pending() {
        synchronized (INSTANCE) {
            return new ArrayList<>(pending);
        }
    }

    /** Refuses the pending requests with these ids; a remember choice stores a deny rule. */
    public static void resolve(Context context, List<String> ids, String remember, long until) {
        synchronized (INSTANCE) {
            for (String id : ids) {
                BunkerRequest req = null;
                for (BunkerRequest candidate : pending) {
                    if (candidate.id.equals(id)) req = candidate;
                }
                if (req == null) continue;
                pending.remove(req);
                Account key = NostrSignerUtils.resolveKey(req);
                BunkerRecord record = key == null ? null : AccountStore.INSTANCE.findRecord(AccountStore.keyFor(req.appKey, key.pubkey));
                if (record != null) {
                    recordApproval(record.id, req, false, remember, until);
                    AccountStore.INSTANCE.record(record.id, req.method, req.kind(), "rejected", "");
                }
                results.add(new SignEntry(req, null));
                // A NIP-46 client hears of the refusal over its relays.
                if (req.pending != null) BunkerManager.deliver(req, null, null);
            }
        }
        UpdateListener listener = updateListener;
        if (listener != null) listener.invoke();
        flush();
    }

    /** A remember choice other than "once" becomes a rule for the request's method and kind. */
    public static void recordApproval(String recordId, BunkerRequest req, boolean allow, String remember, long until) {
        if (!remember.equals("once")) AccountStore.INSTANCE.setPermission(recordId, req.method, req.kind(), allow, until);
    }

    /** Hands the results to the registered SignActivity once none of its own requests waits. */
    public static void flush() {
        Activity activity;
        ArrayList<SignEntry> done;
        synchronized (INSTANCE) {
            activity = activityRef == null ? null : activityRef.get();
            if (activity == null) return;
            for (BunkerRequest req : pending) {
                if (req.cancel()) return;
            }
            done = new ArrayList<>(results);
            results.clear();
        }
        activity.runOnUiThread(new SignResultRunnable(new ValueHolder(activity), new ValueHolder(done), 0));
    }

    /** The NIP-55 result extras of an answered request. */
    public static Intent resultIntent(Context context, SignEntry entry) {
        Intent intent = new Intent().putExtra("result", entry.response.result).putExtra("package", context.getPackageName());
        if (entry.request.requestId != null) intent.putExtra("id", entry.request.requestId);
        if (entry.response.event != null) intent.putExtra("event", entry.response.event);
        return intent;
    }

    /** The queue lives in memory only, so there is nothing to load. */
    public void ensureLoaded() {
    }
}
