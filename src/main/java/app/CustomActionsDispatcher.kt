/*
 * Fans one list of custom actions out to a fixed array of handlers and collects back the actions
 * no handler takes. onResult and onReset update every handler. The handlers call onActionsReceived
 * and onActionsResult, which forward to the optional receiver. Every entry point holds the same
 * lock object; because JVM monitors are reentrant, onActionsReceived can call isUnmatched while
 * already holding it.
 */
package app

import java.util.ArrayList

class CustomActionsDispatcher(

    private val receiver: CustomActions.Receiver?,
    private val handlers: Array<ActionHandler<*>>

): CustomActionsListener, ActionHandler.Callback {

    // access lock
    private val lock = Any()

    /**
     * The last four handlers all share the same screen container, and array order decides which
     * handler wins when several accept one receiver.
     */
    constructor(
        service: ActionContainers,
        receiver: CustomActions.Receiver?): this(receiver,
        arrayOf<ActionHandler<*>>(
            PrimaryActionHandler(service.primary()),
            SecondaryActionHandler(service.secondary()),
            TertiaryActionHandler(service.tertiary()),
            ScreenActionHandler(service.screen()),
            MenuActionHandler(service.screen()),
            ToolbarActionHandler(service.screen()),
            BottomBarActionHandler(service.screen())))

    override fun onResult(customActions: Iterable<CustomAction>) {
        // prevent multi access
        synchronized(lock) {
            // just clean all receivers
            for (ca in handlers) {
                // Callbacks are detached before any contents change and reattached only after
                // every handler holds the new list.
                ca.setCallback(null)
            }
            // set new contents
            for (ca in handlers) {
                ca.setActions(customActions)
            }
            // set new receiver
            for (ca in handlers) {
                ca.setCallback(this)
            }
        }
    }

    override fun onReset() {
        // prevent multi access
        synchronized(lock) {
            // clean content
            for (ca in handlers) {
                ca.clear()
            }
        }
    }

    // CALLBACKS FROM HANDLERS

    fun isUnmatched(actionReceiver: String): Boolean {
        // prevent multi access
        synchronized(lock) {
            var action: ActionHandler<*>? = null
            for (ca in handlers) {
                // The first handler in array order that accepts the receiver string is taken, and
                // the rest are not asked.
                if (ca.handles(actionReceiver)) {
                    action = ca
                    break
                }
            }

            // action accepted by a handler
            action?.let {
                EventCounter.increment()
                EventLog.record()
            }
            return action == null
        }
    }

    override fun onActionsReceived(actions: MutableList<CustomAction>) {
        // prevent multi access
        synchronized(lock) {
            // collect actions that no handler accepted
            val themeActions = ArrayList<CustomAction>()
            actions.forEach {
                // isUnmatched already counts and records each matched action, so together with the
                // loop below every action is counted exactly once, matched or not.
                if (isUnmatched(it.receiver)) {
                    themeActions.add(it)
                }
            }

            // record unmatched actions
            themeActions.forEach {
                EventCounter.increment()
                EventLog.record()
            }

            // send unmatched actions to original receiver
            receiver?.onUnhandled(themeActions)
        }
    }

    override fun onActionsResult(actions: MutableList<CustomAction>) {
        // prevent multi access
        synchronized(lock) {
            receiver?.onResult(actions)
        }
    }
}
