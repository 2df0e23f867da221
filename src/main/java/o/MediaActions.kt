/*
 * Looks up media actions in ActionRegistry by id or name, runs them for an activity, and switches
 * their enabled state. Lookups hold the shared lock, and the one-argument findAction and
 * findActionByName refresh the registry first. The object registers itself on the default EventBus
 * when first used. From then on, content and search events re-enable two fixed action ids on the
 * main thread.
 */
package o

import android.content.Context
import android.os.Bundle
import android.view.View
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import app.Logger4

object MediaActions {
    // Guards access to the action registry.
    val lock = Any()

    /**
     * Registration happens on first access to the object, so the event handlers receive nothing
     * before then.
     */
    init {
        EventBus.getDefault().register(this)
    }

    fun findAction(id: Long): MediaAction? {
        return findAction(id, true)
    }

    /**
     * With refresh false the registry is read as it stands, skipping the refresh.
     */
    fun findAction(id: Long, refresh: Boolean): MediaAction? {
        synchronized(lock) {
            if (refresh) {
                ActionRegistry.refresh()
            }

            return ActionRegistry.actions.get(id)
        }
    }

    /**
     * The result keeps the order of ids. Ids with no action are logged and skipped, so the list
     * can be shorter than ids.
     */
    fun findActions(ids: LongArray): List<MediaAction> {
        val actions = ArrayList<MediaAction>()

        for (id in ids) {
            val action = findAction(id)
            if (action != null) {
                actions.add(action)
            } else {
                val logger = LogCategory.default
                // The warning is built and logged only when the default category's minimum
                // priority is at or below WARN.
                if (logger.minPriority.priority <= LogLevel.WARN.priority) {
                    Logger4.w(
                        null,
                        LogFormatter.format(logger, null),
                        "getActions(" + ids + "), unable to location action: " + id
                    )
                }
            }
        }

        return actions
    }

    fun findActionByName(name: String): MediaAction? {
        synchronized(lock) {
            ActionRegistry.refresh()
            // Matches either the action's own name or one of its aliases.
            return ActionRegistry.actions.values.firstOrNull {
                it.name == name || name in it.aliases
            }
        }
    }

    /**
     * Returns false after a warning toast when the id has no action; otherwise the action runs and
     * the call returns true.
     */
    fun perform(
        id: Long,
        activity: BaseActivity,
        view: View? = null,
        source: ActionSource,
        extras: Bundle? = null
    ): Boolean {
        val action = findAction(id)
        if (action == null) {
            // The action is gone from the registry, so only a warning is shown.
            ToastMessage(activity as Context, ToastMessage.Type.WARNING)
                .message("Action " + id + ", no longer valid!")
                .show()
            return false
        } else {
            action.perform(activity, view, source, extras)
            return true
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: ContentEvents.Changed) {
        // Any content change re-enables action 10008.
        updateActionState(10008L, true)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: SearchEvents.Loaded) {
        // Both the loaded and the result search events re-enable the same action, 10029.
        updateActionState(10029L, true)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: SearchEvents.SearchResult) {
        updateActionState(10029L, true)
    }

    fun setAllEnabled(enabled: Boolean) {
        // This walks ActionRegistry.allActions() directly, without refreshing it or taking the
        // lock.
        for (action in ActionRegistry.allActions()) {
            action.setEnabled(enabled)
        }
    }

    /**
     * Enabled defaults to false, so a call that leaves out the flag disables the action.
     */
    fun updateActionState(id: Long, enabled: Boolean = false) {
        val action = findAction(id)
        // Result is Unit only when the action was found; null leads to the warning below.
        val result: Unit?
        if (action != null) {
            action.setEnabled(enabled)
            result = Unit
        } else {
            result = null
        }

        if (result == null) {
            val logger = LogCategory.default
            if (logger.minPriority.priority <= LogLevel.WARN.priority) {
                Logger4.w(
                    null,
                    LogFormatter.format(logger, null),
                    "updateActionState(" + id + ", " + enabled + "), unable to find action"
                )
            }
        }
    }

    /**
     * This overload passes null extras to the five-argument perform.
     */
    fun perform(id: Long, activity: BaseActivity, view: View?, source: ActionSource): Boolean {
        return perform(id, activity, view, source, null)
    }
}
