/*
 * Supplies a new Context2 that wraps the Context obtained from a ContextHolder.
 */
package o;

import android.content.Context;

public final class ContextProvider implements ValueProvider {
    private final ValueProvider contextHolderProvider;

    public ContextProvider(ValueProvider contextHolderProvider) {
        this.contextHolderProvider = contextHolderProvider;
    }

    @Override
    public final Object read() {
        // The provider object itself is cast to ContextHolder; its read method is not called.
        Context context = ((ContextHolder) this.contextHolderProvider).write();
        return new Context2(context);
    }
}
