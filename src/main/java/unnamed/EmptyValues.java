package unnamed;

import java.util.List;

public final class EmptyValues {
    public static final List EMPTY = List.of();
}
