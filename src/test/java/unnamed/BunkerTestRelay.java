/*
 * Runs the relay script as a child Node process and learns its port from the first line the script
 * prints; start(0) lets the script choose, and stop followed by start(port) brings it back on the
 * same port.
 */
package unnamed;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.concurrent.TimeUnit;

/** The Node relay of stubs/relay on 127.0.0.1 (npm ci there first), on the port it prints. */
final class BunkerTestRelay {
    private Process process;
    int port;

    BunkerTestRelay() throws IOException {
        start(0);
    }

    String url() {
        return "ws://127.0.0.1:" + port;
    }

    void start(int wanted) throws IOException {
        process = new ProcessBuilder("node", "stubs/relay/relay.js", String.valueOf(wanted))
            .redirectError(ProcessBuilder.Redirect.INHERIT).start();
        // Blocks until the script prints its port; stderr goes to the test's own output.
        port = Integer.parseInt(new BufferedReader(new InputStreamReader(process.getInputStream())).readLine().trim());
    }

    void stop() throws InterruptedException {
        process.destroy();
        process.waitFor(5, TimeUnit.SECONDS);
    }
}
