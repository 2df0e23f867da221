package o

import com.dradenia.locus.core.R
import app.Logger4
import o.BackgroundTask.Priority

internal abstract class CapabilityParams {

    /**
     * Progress of current capability. By default zero.
     */
    var progress = 0
        set(value) {
            // Assigning an equal value does nothing: it neither logs nor notifies.
            if (value != field) {
                field = value
                val logger = LogCategory.default
                if (logger.minPriority.priority <= LogLevel.DEBUG.priority) {
                    Logger4.d(null, LogFormatter.format(logger, null), "progress: $field")
                }
                // Notification happens after the field is updated, so listeners read the new
                // progress.
                FeatureGroupInfo.notifyChanged()
            }
        }

    /**
     * Indicate priority of current capability.
     *
     * @return required priority
     */
    open fun priority(): Priority = Priority.LOW


    open fun title(): CharSequence = ""


    open fun iconRes(): Int = R.drawable.ic_launcher_base


    open fun requestCode(): Int = 110

    /**
     * Registration state is kept by FeatureGroupInfo, not by this instance.
     */
    fun isRegistered(): Boolean = FeatureGroupInfo.check(this)

    fun register() {
        FeatureGroupInfo.apply(this)
    }

    /**
     * Execute refresh of capability.
     */
    abstract fun refresh()

    abstract fun onSelected()

    /**
     * Type of capability.
     */
    abstract fun type(): Int

    /**
     * Retrieve summary description of current capability state.
     *
     * @return summary description
     */
    abstract fun summary(): CharSequence
}
