package common

import android.content.Context
import android.view.View
import android.view.ViewGroup
import com.dradenia.android.library.core.R

/**
 * Custom dialog for displaying custom contents in it.
 * To create it, use [Builder].
 *
 * @param context Non-null Android context. */
class CustomDialog private constructor(context: Context, theme: Int) : BaseDialog(context, theme) {

    // optional lock state of the dialog
    private var union: DialogLock? = null

    /**
     * Without setUnion the dialog ignores back press entirely, whatever was passed to
     * setCancelable, because a null lock never compares equal to false.
     */
    override fun onBackPressed() {
        // back press is handled only with a known lock state that isn't locked
        if (union?.isLocked() == false) {
            super.onBackPressed()
        }
    }

    // Dialog builder for the custom dialog.
    class Builder constructor(
            private val context: Context,
            private val cancelable: Boolean,
            ye: (Builder.() -> Unit)?) {

        // lock state passed to the dialog
        private var union: DialogLock? = null
        // main content of the Dialog.
        private var view: View? = null
        // layout parameters of the dialog.
        private var params: ViewGroup.LayoutParams? = null
        // fullscreen flag for displaying.
        private var fullscreen = false

        /**
         * Runs after the fields above are initialised, so values set inside the configuration
         * block are kept and not reset to their defaults.
         */
        init {
            ye?.invoke(this)
        }

        /**
         * Set if dialog should be used in fullscreen mode. Default value is [false].
         * @param fullscreen Whether this dialog should be used in fullscreen mode.
         */
        fun setFullscreen(fullscreen: Boolean) {
            this.fullscreen = fullscreen
        }

        /**
         * Set the [DialogLock] reference, which controls handling of the back press.
         * @param union Lock state instance.
         */
        fun setUnion(union: DialogLock?) {
            this.union = union
        }

        /**
         * Set the main view of the dialog.
         * @param view View to set and display.
         */
        fun setView(view: View) {
            this.view = view
        }

        /**
         * Create and build the dialog.
         */
        fun create(): CustomDialog {
            // resolve right dialog
            val theme = if (fullscreen) {
                R.style.Theme_Dradenia_App_Dialog_Fullscreen
            } else {
                R.style.Theme_Dradenia_App_Dialog
            }

            // build dialog
            val d = CustomDialog(context, theme).apply {
                setCancelable(cancelable)
                // The lock is copied when create runs, so calling setUnion on the builder
                // afterwards does not reach a dialog that is already built.
                this.union = this@Builder.union
                // With no view set, setContentView is never called.
                this@Builder.view?.let { view ->
                    this@Builder.params?.also {
                        setContentView(view, it)
                    } ?: setContentView(view)
                }
            }
            return d
        }
    }
}
