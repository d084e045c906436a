package unnamed;

import kotlin.jvm.functions.Function1;

/** A relay status as one line of the service notification. */
public final class JoinFormatter implements Function1<RelayStatus, CharSequence> {
    public JoinFormatter(int mode) {
    }

    @Override
    public CharSequence invoke(RelayStatus status) {
        return status.url + (status.connected ? " · " + status.latency + " ms" : " · offline");
    }
}
