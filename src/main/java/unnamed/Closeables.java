package unnamed;

import java.io.Closeable;
import java.io.IOException;
import java.util.concurrent.CancellationException;

import kotlin.io.CloseableKt;

/** Closing and cancelling as the Kotlin stdlib does it. */
public final class Closeables {
    /** Closes after a failure, keeping that failure and adding any from close to it. */
    public static void closeFinally(Closeable closeable, Throwable cause) throws IOException {
        CloseableKt.closeFinally(closeable, cause);
    }

    public static void cancel(Session session, CancellationException cause) {
        session.cancel(cause);
    }
}
