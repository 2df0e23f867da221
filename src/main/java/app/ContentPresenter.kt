package app

import kotlin.coroutines.CoroutineContext

/**
 * Base class for presenters bound to [PresenterHost]s and [PresenterTarget]s.
 */
abstract class ContentPresenter {

    /**
     * The CoroutineContext of this presenter.
     */
    abstract fun context(): CoroutineContext

    /**
     * Optional info, null by default.
     */
    open fun info(): PresenterInfo? = null

    /**
     * Return the current layout.
     */
    open fun layout(): PresenterLayout = PresenterLayouts.current()

    /**
     * Bind [target], [callback] receives the item and a flag value.
     */
    abstract fun bind(target: PresenterTarget, callback: (PresenterItem, Int) -> Unit)

    /**
     * Count has no default, while the update hooks below are no-ops, so subclasses override only
     * what they use.
     */
    abstract fun count(): Int

    open fun update() {}

    open fun updateItem(item: PresenterItem) {}

    open fun setItem(item: PresenterItem) {}

    open fun updateLicenses(licenses: Set<LicenseInfoEntity>) {}

    /**
     * State for given host, null by default.
     */
    open fun stateFor(host: PresenterHost): HostState? = null

    open fun reset() {}

    abstract fun release(target: PresenterTarget)

    abstract fun attach(target: PresenterTarget)

    abstract fun isReady(): Boolean

    abstract fun detach(target: PresenterTarget)

    abstract fun isActive(): Boolean

    /**
     * Host handling is separate from target attach and detach; applyState takes per-host state,
     * which stateFor supplies.
     */
    abstract fun attachHost(host: PresenterHost)
    abstract fun detachHost(host: PresenterHost)
    abstract fun applyState(
            host: PresenterHost,
            state: HostState
    )

}
