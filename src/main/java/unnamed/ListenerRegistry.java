/*
 * Lets callers add a ScreenListener with an Executor, or remove it.
 */
package unnamed;

import java.util.concurrent.Executor;

public interface ListenerRegistry {
    void addListener(Executor executor, ScreenListener screenListener);

    void removeListener(ScreenListener screenListener);
}
