/*
 * Keeps one WebSocket link to a single relay for a RelayPool and reconnects on its own. connect
 * opens a socket through the pool's client; each callback first checks that it belongs to the
 * current socket, so events from replaced sockets are dropped. On open it sends a subscription
 * with the pool's filter and flushes queued outgoing messages. Close or failure schedules a
 * reconnect with growing delay. Incoming JSON arrays are routed by their first element: EVENT and
 * AUTH payloads go to BunkerManager's executor, a false OK counts an error, and CLOSED with
 * auth-required schedules a pool task. State changes notify BunkerManager listeners; stopped or
 * pool shutdown halts reconnects.
 */
package unnamed;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;

import org.json.JSONArray;
import org.json.JSONObject;

public final class RelayConnection extends WebSocketListener {
  public final String url;
  /**
   * Stays null until newWebSocket returns, or if opening threw.
   */
  public volatile WebSocket socket;
  public volatile boolean opened;
  public volatile boolean stopped;
  /**
   * Drives the reconnect delay; reset to 0 on each successful open.
   */
  public int retryCount;
  public long connectStartTime;
  /**
   * Milliseconds from the last connect call to its open.
   */
  public long connectionDuration;
  public int eventCount;
  public int errorCount;
  public int sentCount;
  /**
   * Outgoing messages waiting for an open socket, capped at 50.
   */
  public final ObjectDeque pendingMessages;
  public final RelayPool owner;

  public RelayConnection(RelayPool relayPool, String url) {
    // Fails fast with NullPointerException on a null url.
    url.getClass();
    this.owner = relayPool;
    this.url = url;
    this.pendingMessages = new ObjectDeque();
  }

  @Override
  public final void onClosed(
      WebSocket connection,
      int code,
      String reason) {
    connection.getClass();
    reason.getClass();
    if (!isCurrent(connection)) return;
    this.opened = false;
    this.owner.getClass();
    BunkerManager.notifyListeners();
    // Every close of the current socket leads to a new connection attempt unless stopped.
    this.scheduleReconnect();

  }

  @Override
  public final void onClosing(
      WebSocket connection,
      int code,
      String reason) {
    // A relay that closes the link is answered in kind; only then does onClosed follow, and with
    // it the reconnect.
    connection.close(1000, null);
  }

  @Override
  public final void onFailure(
      WebSocket connection,
      Throwable exception,
      Response response) {
    if (!isCurrent(connection)) return;
    this.opened = false;
    // Failures count as errors; a clean close does not.
    this.errorCount++;
    this.owner.getClass();
    BunkerManager.notifyListeners();
    this.scheduleReconnect();

  }

  @Override
  public final void onMessage(
      WebSocket connection,
      String text) {
    connection.getClass();
    if (!isCurrent(connection)) return;
    try {
      JSONArray message = new JSONArray(text);
      String messageType = message.optString(0);
      if (messageType != null) {
        // Switches on the hash of the message type; each hash match is confirmed by equals on the
        // expected literal.
        int typeHash = messageType.hashCode();
        if (typeHash != 2524) {
          if (typeHash != 2020776) {
            if (typeHash != 66353786) {
              if (typeHash == 1990776172 && messageType.equals("CLOSED")) {
                String closeReason = message.optString(2);
                closeReason.getClass();
                if (StringUtils.contains(closeReason, "auth-required", false)) {
                  // Only an auth-required reason gets this retry, 2 seconds later; any other
                  // CLOSED is ignored.
                  this.owner.scheduler.schedule(new RelayTask(this, 0), 2L, TimeUnit.SECONDS);
                  return;
                }
              }
            } else if (messageType.equals("EVENT")) {
              this.eventCount++;
              this.owner.getClass();
              BunkerManager store = BunkerManager.instance;
              String relayUrl = this.url;
              // The event object is read from index 2; index 1 is not used.
              JSONObject event = message.getJSONObject(2);
              event.getClass();
              relayUrl.getClass();
              BunkerManager.executor.execute(new DispatchTask(relayUrl, 4, event));
              return;
            }
          } else if (messageType.equals("AUTH")) {
            this.owner.getClass();
            BunkerManager authStore = BunkerManager.instance;
            String relayUrl = this.url;
            String challenge = message.getString(1);
            challenge.getClass();
            relayUrl.getClass();
            BunkerManager.executor.execute(new DispatchTask(relayUrl, 5, challenge));
            return;
          }
        } else if (messageType.equals("OK")) {
          // A missing flag defaults to true, so only an explicit false counts as an error.
          if (!message.optBoolean(2, true)) {
            this.errorCount++;
            this.owner.getClass();
            BunkerManager.notifyListeners();
          }
        }
      }
    } catch (Exception ignored) {
    }
  }

  @Override
  public final void onOpen(
      WebSocket connection,
      Response response) {
    if (!isCurrent(connection)) return;
    this.opened = true;
    this.retryCount = 0;
    this.connectionDuration = System.currentTimeMillis() - this.connectStartTime;
    // The subscription goes out before the queued messages are flushed.
    this.sendRequest();
    synchronized (this)
    {
      WebSocket current = this.socket;
      if (current != null) {
        // Flush queued messages until one fails to send; that one stays queued for the next open
        while (!this.pendingMessages.isEmpty() && current.send((String) this.pendingMessages.first())) {
          this.pendingMessages.removeFirst();
        }
      }

    }
    this.owner.getClass();
    BunkerManager.notifyListeners();

  }

  public final synchronized void connect() {
    // Does nothing once this connection is stopped or the pool is shut down.
    if (stopped) return;
    RelayPool pool = this.owner;
    if (pool.shutDown) return;

    this.connectStartTime = System.currentTimeMillis();
    WebSocket sock = null;
    try {
      OkHttpClient client = pool.client;
      Request.Builder request = new Request.Builder();
      request.url(this.url);
      sock = client.newWebSocket(request.build(), this);
    } catch (Exception e) {
      this.errorCount++;
      // Runs while holding the lock; the socket field is then left null.
      this.scheduleReconnect();
    }
    // Assigned only after newWebSocket returns, and null if opening threw; the callbacks, which may
    // come first, wait for it on this lock.
    this.socket = sock;
  }

  /** Whether the callback is of the socket in use, read under the lock connect() assigns it with. */
  private synchronized boolean isCurrent(WebSocket connection) {
    return connection == this.socket;
  }

  public final void scheduleReconnect() {
    if (stopped) return;
    RelayPool pool = this.owner;
    if (pool.shutDown) return;
    // Exponential backoff in seconds, capped at 60
    int exp = Math.min(retryCount, 6);
    long delaySec = Math.min(60, 1L << exp);
    // Only onOpen resets this count.
    retryCount++;

    pool.scheduler.schedule(new RelayTask(this, 1), delaySec, TimeUnit.SECONDS);
  }

  public final synchronized void send(String msg, boolean countSent) {
    if (countSent) {
      // Counted before sending, so messages that end up queued are counted too.
      sentCount++;
    }
    WebSocket s = this.socket;
    // Queued when not opened, when there is no socket yet, or when the socket refuses the message.
    if (!this.opened || s == null || !s.send(msg)) {
      this.pendingMessages.addLast(msg);
      // Keep only the newest 50 queued messages
      while (pendingMessages.size > 50) {
        pendingMessages.removeFirst();
      }
    }
  }

  public final void sendRequest() {
    WebSocket s = socket;
    if (s != null) {
      // The filter is inserted as is, so it must already be valid JSON text.
      s.send("[\"REQ\",\"kinko\"," + owner.filter + "]");
    }
  }
}
