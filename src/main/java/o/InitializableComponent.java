/*
 * Adds one-shot initialization: a start method runs once, marks the host initialized and sets the
 * flag that requireInitialized checks.
 */
package o;

abstract class InitializableComponent extends ComponentWrapper
{
    private boolean initialized;

    InitializableComponent(final ComponentHost host) {
        super(host);
        this.host.checkConfigured();
    }

    public final void start() {
        if (this.initialized) {
            throw new IllegalStateException("Can't initialize twice");
        }
        // When the subclass reports it is already initialized, neither the host nor the flag
        // changes, so a later start call is still allowed.
        if (!this.isAlreadyInitialized()) {
            this.host.markInitialized();
            this.initialized = true;
        }
    }

    protected final void requireInitialized() {
        if (!this.isInitialized()) {
            throw new IllegalStateException("Not initialized");
        }
    }

    public final void startWithCallback() {
        if (this.initialized) {
            throw new IllegalStateException("Can't initialize twice");
        }
        // The hook runs first; if it throws, the flag stays false.
        this.onBeforeStart();
        this.host.markInitialized();
        this.initialized = true;
    }

    protected abstract boolean isAlreadyInitialized();

    final boolean isInitialized() {
        return this.initialized;
    }

    protected void onBeforeStart() {
    }
}
