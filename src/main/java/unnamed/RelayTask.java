/*
 * A Runnable for the relay scheduler: mode 0 sends the connection's subscription request again,
 * and every other mode reconnects it.
 */
package unnamed;

/** Mode 0: send the subscription again (after auth-required); 1: reconnect. */
public final class RelayTask implements Runnable {
    private final RelayConnection connection;
    private final int mode;

    public RelayTask(RelayConnection connection, int mode) {
        this.connection = connection;
        this.mode = mode;
    }

    @Override
    public void run() {
        if (mode == 0) {
            connection.sendRequest();
        } else {
            connection.connect();
        }
    }
}
