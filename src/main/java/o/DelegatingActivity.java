package o;

import android.content.Context;

/**
 * Base activity that lazily creates its delegate and initializes it once a context is available.
 */
abstract class DelegatingActivity extends Y implements ModelProvider {
    /**
     * volatile lets the double-checked creation in getDelegate publish a fully constructed
     * delegate to other threads.
     */
    private volatile ActivityDelegate delegate;
    private final Object lock = new Object();
    private boolean initialized = false;

    DelegatingActivity() {
        super();
        registerListener();
    }

    /**
     * Register listener.
     */
    private void registerListener() {
        // Delegate setup waits for the context-available callback instead of running in the
        // constructor.
        addOnContextAvailableListener(new invalidateMenu() {
            @Override
            public void RemoteActionCompatParcelizer(Context context) {
                ensureInitialized();
            }
        });
    }

    @Override
    public final Object get() {
        return getDelegate().get();
    }

    /**
     * Create activity delegate.
     *
     * @return the new delegate.
     */
    protected ActivityDelegate createDelegate() {
        return new ActivityDelegate(this);
    }

    /**
     * Get delegate.
     *
     * @return delegate
     */
    public final ActivityDelegate getDelegate() {
        if (delegate == null) {
            synchronized (lock) {
                if (delegate == null) {
                    delegate = createDelegate();
                }
            }
        }
        return delegate;
    }

    /**
     * Ensure valid for activity initialization.
     */
    protected void ensureInitialized() {
        // The flag turns repeat callbacks into no-ops. get() forces the delegate to be created.
        if (!initialized) {
            initialized = true;
            get();
        }
    }

    @Override
    public setItemRippleColor.IconCompatParcelizer getDefaultViewModelProviderFactory() {
        return ViewModelFactories.createFactory(this, super.getDefaultViewModelProviderFactory());
    }
}
