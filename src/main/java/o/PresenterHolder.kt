package o

import android.os.Bundle
import android.view.View

/**
 * Keeps the presenter of an MVP view and passes the view's lifecycle to it.
 *
 * @param presenterClass class of the presenter (a [Presenter]), created by its no-argument
 *     constructor
 */
class PresenterHolder<P : Any>(private val presenterClass: Class<P>) {

    private var presenter: P? = null

    // state stored by the presenter before the view was re-created
    private var restoredState: Bundle? = null

    /** The presenter, `null` before [create]. */
    fun getPresenter(): P? = presenter

    /** State the presenter stored (see [saveState]) before the view was re-created. */
    fun restoreState(state: Bundle?) {
        restoredState = state
    }

    /**
     * Create the presenter for [view] if it does not exist yet; it gets the restored state.
     */
    fun create(view: Any, savedInstanceState: Bundle?) {
        if (presenter != null) {
            return
        }
        presenter = presenterClass.getDeclaredConstructor().newInstance().also {
            (it as Presenter<*>).onCreate(restoredState)
        }
        restoredState = null
    }

    /** State of the presenter, to be given back to [restoreState]. */
    fun saveState(): Bundle {
        val state = Bundle()
        (presenter as Presenter<*>?)?.onSave(state)
        return state
    }

    /** Attach [view] to the presenter. */
    @Suppress("UNCHECKED_CAST")
    fun attachView(view: Any) {
        (presenter as Presenter<Any>?)?.takeView(view)
    }

    /** Detach the view from the presenter. */
    fun detachView() {
        (presenter as Presenter<*>?)?.dropView()
    }

    /** The view was resumed with its content [contentView]. */
    fun resume(contentView: View?) {
        (presenter as Presenter<*>?)?.onResume(contentView)
    }

    /** Attach [view] to the presenter (as [attachView]). */
    fun takeView(view: Any) = attachView(view)

    /** Detach the view from the presenter (as [detachView]). */
    fun dropView() = detachView()

    /** The view is destroyed; when it is [final] (not re-created) the presenter ends too. */
    fun destroy(final: Boolean) {
        if (final) {
            (presenter as Presenter<*>?)?.onDestroy()
            presenter = null
        }
    }
}
