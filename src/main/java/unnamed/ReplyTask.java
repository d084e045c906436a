package unnamed;

import org.json.JSONObject;

/** Sends a decided request's reply to its client, as the request came. */
public final class ReplyTask implements Runnable {
    private final Account account;
    private final PendingRequest pending;
    private final JSONObject reply;

    public ReplyTask(Account account, PendingRequest pending, JSONObject reply, int mode) {
        this.account = account;
        this.pending = pending;
        this.reply = reply;
    }

    @Override
    public void run() {
        BunkerManager.sendEncrypted(account, pending.clientPubkey, pending.relays, pending.nip04, reply);
    }
}
