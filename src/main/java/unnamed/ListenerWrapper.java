/*
 * Pairs a Listener with a ListenerExecutor and defines equality and hashing over both, so
 * identical pairs compare equal.
 */
package unnamed;

public final class ListenerWrapper {
    public final Listener listener;
    public final ListenerExecutor executor;

    public ListenerWrapper(Listener listener, ListenerExecutor executor) {
        this.listener = listener;
        this.executor = executor;
    }

    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof ListenerWrapper)) {
            return false;
        }
        ListenerWrapper listenerWrapper = (ListenerWrapper) obj;
        // Both fields are compared by reference, not equals, so two distinct but equal listeners
        // make different wrappers.
        if (this.listener != listenerWrapper.listener) {
            return false;
        }
        return this.executor == listenerWrapper.executor;
    }

    public final int hashCode() {
        // Both fields must be non-null here, or hashCode throws NullPointerException.
        return this.executor.hashCode() + (this.listener.hashCode() * 31);
    }

    public final String toString() {
        return "ListenerWrapper(listener=" + this.listener + ", executor=" + this.executor + ")";
    }
}
