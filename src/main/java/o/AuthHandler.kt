package o

import android.content.Context

/**
 * Abstract class that implements handling of asynchronous authorization process.
 * @property permissions permissions object
 */
abstract class AuthHandler(
    val permissions: AuthListener
) {

    /** Tells whether handler is connected. */
    open val isConnected: Boolean = false

    /** Flag about running state. */
    open val isLoading: Boolean = false

    /** Flag about changes. */
    open val hasChanges: Boolean = false

    /**
     * Called to start the handler.
     */
    abstract fun onStart()

    /**
     * Called to stop the handler.
     */
    abstract fun onStop()

    /**
     * Set reference for concrete interface.
     * @param receiver receiver to user
     */
    open fun setReceiver(receiver: AuthListener.Receiver) { }

    /**
     * Add permission listener.
     * @param receiver receiver to user
     */
    open fun addReceiver(receiver: AuthListener.Receiver) { }

    /**
     * Remove permission listener.
     * @param receiver receiver to user
     */
    open fun removeReceiver(receiver: AuthListener.Receiver) { }

    /**
     * Update LocusWorldUser for current user.
     * @param user authorized user
     */
    abstract fun onUser(user: LocusWorldUser)

    /**
     * Handle user event on client.
     * @param event current event
     */
    open fun handleEvent(event: AuthEvent) { }

    /**
     * Notify changed event.
     * @param event event to spread
     */
    open fun notifyEvent(event: AuthEvent) { }

    /**
     * Call when user has changed.
     * @param permission new user object
     */
    open fun onUserChanged(permission: LocusWorldUser) { }

    /**
     * Called when some message should be shown to user.
     * @param msg message to show
     */
    open fun onMessage(msg: String) { }

    /**
     * Factory for picking the concrete handler. Base members default to false flags and no-op
     * callbacks, so subclasses override only what they use.
     */
    companion object {

        /**
         * Build AuthHandler instance based on available modules.
         */
        fun create(
            context: Context,
            permissions: AuthListener
        ): AuthHandler {
            // This is evaluated on every call and a new handler is returned each time, so callers
            // must keep and reuse the instance they get.
            return if (ModuleInfo.isAvailable(context)) {
                // Chosen only when the module is available in this context.
                RevokeOnKillAuthHandler(permissions)
            } else {
                // Fallback whenever the module check fails.
                DisplayAuthHandler(permissions)
            }
        }
    }
}
