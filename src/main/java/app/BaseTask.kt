package app

import o.SerializableBase

import o.ThemeColors

import com.dradenia.locus.core.R
import o.LogCategory
import o.LogFormatter
import o.LogLevel
import o.FocusTypes
import o.ResourceUtils
import org.greenrobot.eventbus.EventBus

/**
 * Base class for tasks.
 */
abstract class BaseTask() : SerializableBase() {

    /** Unique identification of task. */
    var taskId: String = System.currentTimeMillis().toString()

    /** Optional title of this task. */
    var title: String = ""

    /** Time of submission of this task in system. */
    var startTime: Long = System.currentTimeMillis()

    /** Time of task completion. */
    var endTime: Long = Long.MAX_VALUE

    /** Representing description or name of task. */
    var description: String = ""

    /** Optional subtitle. */
    var subtitle: String = ""

    /** Optional icon for task. */
    var iconRes: Int = R.drawable.ic_launcher_simple

    /** Size of task. */
    var size: TaskSize = TaskSize.BIG

    /** Current state of this task. */
    var state: State = State.WAITING
        /**
         * Only setState may change this, so the state, its argument and the change event stay
         * consistent.
         */
        private set

    /** Optional state argument. */
    var stateArg: Int = 0
        /**
         * Written together with state in setState and left unchanged when the same state is set
         * again.
         */
        private set

    /**
     * Checks if this structure holds valid values.
     * @return <code>true</code> if this object is valid, <code>false</code> otherwise.
     */
    fun isValid(): Boolean {
        // check identification parameters
        if (!taskId.isNotEmpty()
                || !description.isNotEmpty()) {
            // An empty taskId or description fails here, so a subclass's checkParams never runs
            // for such a task.
            val logger = LogCategory.default
            if (logger.minPriority.priority <= LogLevel.WARN.priority) {
                Logger4.w(null, LogFormatter.format(logger, null),
                        "isValid, invalid parameters, task: ${this}")
            }
            return false
        }

        return checkParams()
    }

    /**
     * Sets new state for this task.
     *
     * @param state new state of input task
     * @param stateArg optional state argument
     * @param notifyStateChanged <code>true</code> if subscribers should be notified
     */
    fun setState(state: State, stateArg: Int = 0, notifyStateChanged: Boolean = true) {
        // Setting the current state again returns early: stateArg is not updated and no event is
        // posted, even if a different stateArg was passed.
        if (this.state == state) {
            val logger = LogCategory.default
            if (logger.minPriority.priority <= LogLevel.DEBUG.priority) {
                Logger4.d(null, LogFormatter.format(logger, null),
                        "setState($state, $notifyStateChanged), attempt to set same existing state")
            }
            return
        }

        // Both fields are assigned before the event is posted, so subscribers reading the task see
        // the new values.
        this.state = state
        this.stateArg = stateArg
        // Passing false changes the state silently, and subscribers see it only on the next
        // notified change.
        if (notifyStateChanged) {
            EventBus.getDefault().post(FocusTypes.TaskStateChanged(this))
        }
    }

    /**
     * Reset state for current task. Does nothing by default.
     */
    open fun onReset() {
    }

    /**
     * Time after which this task is too old to be added to the queue. Never by default.
     */
    open fun expiresAt(): Long = Long.MAX_VALUE

    /**
     * Priority among tasks of the same state: a higher one is listed first. 0 by default.
     */
    open fun priority(): Int = 0

    /**
     * Called when task is removed from the queue. Does nothing by default.
     */
    open fun onRemoved() {
    }


    enum class Access {

        DISABLED,
        ALLOW,
        ALLOW_CONFIRM
    }

    enum class TaskSize {

        TINY,
        SMALL,
        BIG
    }

    /**
     * States of task.
     *
     * @param iconRes icon used for current state
     * @param colorRes color used for current state
     * @param labelRes localized description of state
     * @param priority priority of state
     * @param access display and clear access to component
     */
    enum class State(val iconRes: Int, val colorRes: Int, private val labelRes: Int, val priority: Int, val access: Access) {

        /** Item just added to list, but not yet started. */
        WAITING(R.drawable.ic_symbol_time, ThemeColors.current.neutral,
                R.string.waiting, 3, Access.ALLOW_CONFIRM),

        /** Task currently running. */
        RUNNING(R.drawable.ic_arrow_simple_right, ThemeColors.current.primary,
                R.string.running, 1, Access.DISABLED),

        /** Task currently on pause. */
        PAUSED(R.drawable.ic_pause, ThemeColors.current.warning,
                R.string.paused, 2, Access.ALLOW_CONFIRM),

        /** Task finished with invalid result. */
        FINISHED_INVALID(R.drawable.ic_warning_outline, ThemeColors.current.warning,
                R.string.invalid_value, 4, Access.ALLOW_CONFIRM),

        /** Task successfully finished. */
        FINISHED_SUCCESS(R.drawable.ic_select_limited, ThemeColors.current.primary,
                R.string.process_successful, 7, Access.ALLOW),

        /** Task finished, but with unexpected error. */
        FINISHED_FAILED(R.drawable.ic_warning_outline, ThemeColors.current.error,
                R.string.process_unsuccessful, 5, Access.ALLOW_CONFIRM),

        /** Task is just used for information. */
        INFO(R.drawable.ic_info_outline, ThemeColors.current.neutral,
                R.string.info, 6, Access.ALLOW)
    }

    companion object {

        /**
         * Get icon resource ID.
         *
         * @param iconName name of icon
         * @return real resource ID
         */
        fun getIconRes(iconName: String?): Int {
            // try to handle predefined icons
            when (iconName) {
                "ic_locus" -> return R.drawable.ic_launcher_simple
                "ic_download" -> return R.drawable.ic_download
                "ic_export" -> return R.drawable.ic_export
                "ic_news" -> return R.drawable.ic_news
                "ic_update" -> return R.drawable.ic_update
                else -> {
                    // try to obtain icon from resources
                    return ResourceUtils.imageResId(iconName).let {
                        // A lookup result of 0 falls back to the info icon, so an unknown or null
                        // name never returns 0; the predefined names skip the lookup.
                        if (it == 0) R.drawable.ic_info_outline else it
                    }
                }
            }
        }
    }

    /**
     * Checks if current structure is valid.
     *
     * @return <code>true</code> if data are valid, <code>false</code> if any
     * value is not correct
     */
    protected abstract fun checkParams(): Boolean
}
