package unnamed;

import java.io.Closeable;
import java.io.IOException;
import java.util.concurrent.CancellationException;

public final class Closeables {
    /** Closes after a failure, keeping that failure and adding any from close to it. */
    public static void closeFinally(Closeable closeable, Throwable cause) throws IOException {
        if (cause == null) {
            closeable.close();
            return;
        }
        try {
            closeable.close();
        } catch (Throwable t) {
            cause.addSuppressed(t);
        }
    }

    public static void cancel(Session session, CancellationException cause) {
        session.cancel(cause);
    }
}
