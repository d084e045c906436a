/*
 * Stateless event exposed through the shared INSTANCE; toString returns "CameraPrioritiesChanged".
 */
package unnamed;

public final class CameraPrioritiesChanged extends CameraEvent {
    public static final CameraPrioritiesChanged INSTANCE = new CameraPrioritiesChanged();

    public final String toString() {
        return "CameraPrioritiesChanged";
    }
}
