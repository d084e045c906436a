package unnamed;

import java.util.concurrent.CancellationException;

/** Work that can be cancelled (SignResultRunnable's kinds other than 0). */
public interface Session {
    void cancel(CancellationException cause);
}
