package o;

import android.content.Context;

public final class InstalledSplitsProvider implements ValueProvider {
    private final ValueProvider provider;

    @Override
    public final java.lang.Object get() {
        // Wraps the provided context in a new InstalledSplits on every call.
        return new InstalledSplits((Context) this.provider.get());
    }

    public InstalledSplitsProvider(ValueProvider valueProvider) {
        this.provider = valueProvider;
    }
}
