package o

import android.app.Dialog
import android.os.Bundle
import androidx.preference.Preference
import app.Logger4

/**
 * Dialog fragment working over a [factory], optionally bound to a [Preference]
 * whose description is refreshed when the dialog starts.
 * @property factory object over which we are working
 */
abstract class FactoryDialogFragment<T : Collector>
    : BaseDialogFragment() {

    // internal flag about change in factory data
    private var factoryChanged: Boolean = false

    /**
     * This stays uninitialized until bind is called, and onCreateDialog relies on catching that
     * state.
     */
    lateinit var factory: T
        private set

    // internal reference to preference which should be graphically
    // updated after factory change
    private var preference: Preference? = null

    /**
     * Register this dialog fragment with related [Preference] object. Description
     * of this preference is then refreshed when the dialog starts.
     * @param factory object over which we are working
     * @param pref reference to [Preference] whose description should be refreshed,
     * may be null.
     */
    fun bind(factory: Collector, pref: Preference?) {
        // The cast is unchecked. A factory of the wrong type fails only later, where it is used as
        // T.
        this.factory = factory as T
        preference = pref
    }

    /**
     * If any change in received [factory] is called, mark it with this method
     * in fragment implementation. Then [factory] will be updated after fragment
     * start.
     */
    protected fun markChanged() {
        factoryChanged = true
    }

    protected abstract fun createDialog(savedInstanceState: Bundle?, factory: T): DialogHandle

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog? {
        try {
            // If bind was never called, the lateinit access throws here. The dialog is then
            // dismissed instead of created.
            factory.prepare()
        } catch (e: UninitializedPropertyAccessException) {
            val logConfig = LogCategory.default
            if (logConfig.minPriority.priority <= LogLevel.WARN.priority) {
                Logger4.w(null, LogFormatter.format(logConfig, null),
                        "createDialog($savedInstanceState), factory not ready to use")
            }
            dismissSafely()
            return null
        }

        // createDialog must return a Dialog subclass, or this cast throws ClassCastException.
        return createDialog(savedInstanceState, factory) as Dialog
    }

    override fun onStart() {
        super.onStart()
        // refresh factory data if they were changed
        if (factoryChanged) {
            (factory as Descriptor).refresh(AppContext, true, true)
        }

        // update preference description
        updateDescription()
    }

    private fun updateDescription() {
        val pref = preference

        if (pref != null) {
            // The factory must also implement Descriptor, or this cast throws.
            pref.RemoteActionCompatParcelizer((factory as Descriptor).describe())
        } else {
            val logConfig = LogCategory.default
            if (logConfig.minPriority.priority <= LogLevel.WARN.priority) {
                Logger4.w(null, LogFormatter.format(logConfig, null),
                        "refreshViewDescription(), preference not registered")
            }
        }
    }

    override fun isPersistent(): Boolean = false
}
