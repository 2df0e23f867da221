/*
 * Base fragment that routes its context, layout inflater and default view-model factory through a
 * lazily created ComponentManager. Each onAttach builds the context wrapper once and then requests
 * the component object once to trigger injection. The manager field can be read from several
 * threads and is built under double-checked locking.
 */
package o;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.os.Bundle;
import android.view.LayoutInflater;

public abstract class ComponentFragment<VM extends BaseViewModel> extends ViewModelFragment<VM> implements ModelProvider  {

    private ContextWrapper contextWrapper;
    private boolean isFragmentContext;
    private final java.lang.Object componentLock = new java.lang.Object();
    private volatile ComponentManager componentManager;
    private boolean injected = false;

    /**
     * Override this if you need to create a new instance of ComponentManager.
     * @return The newly created ComponentManager instance.
     */
    protected ComponentManager createComponentManager() {
        return new ComponentManager(this);
    }

    public final ComponentManager componentManager() {
        // The volatile field lets this unlocked check see a fully built manager, and the second
        // check inside the lock stops two threads from each creating one.
        if (componentManager == null) {
            synchronized (componentLock) {
                if (componentManager == null) {
                    componentManager = createComponentManager();
                }
            }
        }
        return componentManager;
    }

    @Override
    public final java.lang.Object componentObject() {
        return componentManager().componentObject();
    }

    /**
     * Triggers dependency injection once. Called when the fragment is attached.
     */
    protected void inject() {
        // The flag keeps the request to one even when both onAttach overloads run; it is never
        // reset, so a reattached instance is not injected again.
        if (!injected) {
            injected = true;
            componentObject();
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        ensureContext();
        inject();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The wrapper is built only once and keeps its first base, so a later attach must unwrap
        // to the same activity or this check fails.
        StatePreconditions.check(
                contextWrapper == null
                        || ComponentManager.unwrap(contextWrapper) == activity,
                "onAttach called multiple times with different Context!"
                        + " Hilt Fragments should not be retained.");
        ensureContext();
        inject();
    }

    private void ensureContext() {
        if (contextWrapper == null) {
            // isFragmentContext is captured together with the wrapper, and getContext later uses
            // it to return the wrapper even when the parent has no context.
            contextWrapper = ComponentManager.createContextWrapper(super.getContext(), this);
            isFragmentContext = FragmentContextFlag.isFragmentContext(super.getContext());
        }
    }

    /**
     * Returns the wrapped context, or null if the parent has no context and the
     * fragment context flag is not set.
     */
    @Override
    public Context getContext() {
        if (super.getContext() == null && !isFragmentContext) {
            return null;
        }
        ensureContext();
        return contextWrapper;
    }

    /**
     * Returns a LayoutInflater whose context is wrapped by the component manager.
     */
    @Override
    public LayoutInflater onGetLayoutInflater(Bundle savedInstanceState) {
        LayoutInflater defaultInflater = super.onGetLayoutInflater(savedInstanceState);
        return defaultInflater.cloneInContext(
                ComponentManager.createInflater(defaultInflater, this));
    }

    @Override
    public ViewModelProvider.Factory getDefaultViewModelProviderFactory() {
        return ViewModelFactories.createFactory(
                this,
                super.getDefaultViewModelProviderFactory());
    }
}
