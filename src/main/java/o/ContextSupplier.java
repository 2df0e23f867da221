/*
 * FlagStore that reloads from the wrapped Context on every get() call by delegating to
 * ContextLoader.load. Nothing is cached here.
 */
package o;

import android.content.Context;

public final class ContextSupplier implements FlagStore {
    public final Context context;

    public ContextSupplier(Context context) {
        this.context = context;
    }

    @Override
    public final java.lang.Object get() {
        Context context = this.context;
        int version = FlagValue.cacheVersion;
        return ContextLoader.load(context);
    }
}
