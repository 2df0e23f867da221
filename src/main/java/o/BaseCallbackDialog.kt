package o

import android.content.Context
import android.os.Bundle
import androidx.fragment.app.DialogFragment

/**
 * Dialog whose events go to a [listener] of the class its [Caller] annotation names. The listener
 * is a [Presenter] of the dialog: made when the dialog is created, given the dialog while it is
 * started, and kept over a configuration change.
 */
abstract class BaseCallbackDialog<C : Any> : DialogFragment() {

    private val holder = PresenterHolder(callbackClass(javaClass))

    /** The dialog's callback, null before the dialog is created. */
    @Suppress("UNCHECKED_CAST")
    val listener: C?
        get() = holder.getPresenter() as C?

    /** Context the dialog's views are made in. */
    fun getContextForDialog(): Context = requireContext()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        holder.restoreState(savedInstanceState?.getBundle("callback_state"))
        holder.create(this, savedInstanceState)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putBundle("callback_state", holder.saveState())
    }

    override fun onStart() {
        super.onStart()
        holder.attachView(this)
    }

    override fun onStop() {
        holder.detachView()
        super.onStop()
    }

    override fun onDestroy() {
        holder.destroy(!requireActivity().isChangingConfigurations)
        super.onDestroy()
    }

    private companion object {
        fun callbackClass(cls: Class<*>): Class<Any> {
            var c: Class<*>? = cls
            while (c != null) {
                c.getAnnotation(Caller::class.java)?.let {
                    @Suppress("UNCHECKED_CAST")
                    return it.callback.java as Class<Any>
                }
                c = c.superclass
            }
            throw IllegalStateException("No @Caller on $cls")
        }
    }
}
