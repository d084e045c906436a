/*
 * Produces a value on demand from a Binder; mode 0 resolves the binder's key, and any other mode
 * resolves a Type from the binder's provider to a class via TypeHelper.
 */
package unnamed;

import java.lang.reflect.Type;

public final class TypeThunk implements ValueProvider {
    public final int mode;
    public final Binder binder;

    public TypeThunk(Binder binder, int i) {
        this.mode = i;
        this.binder = binder;
    }

    public final Object invoke() {
        int i = mode;
        Binder binder = this.binder;
        switch (i) {
            case 0:
                return binder.resolve(binder.key);
            default:
                Type type;
                // The provider is optional; its result is cast to Type, so a non-Type result
                // throws ClassCastException.
                LazyProvider lazyProvider = binder.provider;
                if (lazyProvider != null) {
                    type = (Type) lazyProvider.invoke();
                } else {
                    type = null;
                }
                // A missing type fails here with a NullPointerException.
                type.getClass();
                return TypeHelper.resolveClass(type);
        }
    }
}
