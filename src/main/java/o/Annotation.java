/*
 * Base activity that creates an ActivityDelegate lazily and gets its component through it. The
 * constructor registers a listener that calls inject when a context becomes available, and inject
 * asks for the component on its first call. The default view model factory is handed to
 * ViewModelFactories along with this activity.
 */
package o;

import android.content.Context;

public abstract class Annotation<P extends BasePresenter> extends BaseActivity<P> implements ModelProvider {
    /**
     * Volatile so the unlocked null check in getDelegate sees a delegate that another thread has
     * fully published.
     */
    private volatile ActivityDelegate delegate;
    private final Object delegateLock = new Object();

    Annotation() {
        registerListener();
    }

    // Injects as soon as a context is available.
    private void registerListener() {
        Annotation self = this;
        addOnContextAvailableListener(new ContextAvailableListener() {
            @Override
            public void onContextAvailable(Context context) {
                self.inject();
            }
        });
    }

    @Override
    public final Object getComponent() {
        return getDelegate().getActivityComponent();
    }

    protected ActivityDelegate createDelegate() {
        return new ActivityDelegate(this);
    }

    /**
     * Double-checked locking: the lock is taken only while the delegate is null, and the second
     * check makes createDelegate run at most once.
     */
    public final ActivityDelegate getDelegate() {
        if (this.delegate == null) {
            synchronized (this.delegateLock) {
                if (this.delegate == null) {
                    this.delegate = createDelegate();
                }
            }
        }
        return this.delegate;
    }

    private boolean injected = false;

    /**
     * Only the first call reaches getComponent; each later call returns at once because the flag
     * is already set.
     */
    protected void inject() {
        if (!this.injected) {
            this.injected = true;
            getComponent();
        }
    }

    @Override
    public ViewModelSupport.Factory getDefaultViewModelProviderFactory() {
        return ViewModelFactories.getActivityFactory(this, super.getDefaultViewModelProviderFactory());
    }
}
