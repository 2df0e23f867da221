package app

import android.app.Dialog
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import o.LogCategory
import o.LogFormatter
import o.LogLevel
import org.greenrobot.eventbus.EventBus

/**
 * This is basic implementation of [DialogFragment] element which
 * define its UI with method [createDialog]. It add another methods for
 * better integration to framework.
 */
abstract class StyledDialogFragment : BaseDialogFragment(), DialogElement, VersionedElement
{
    /**
     * Declare possible display styles for dialog.
     */
    enum class DisplayStyle
    {
        /**
         * Standard dialog appearance.
         */
        DEFAULT,

        /**
         * Fullscreen appearance.
         */
        FULLSCREEN,

        /**
         * Styled to integrate inside content.
         */
        INLINE
    }

    /**
     * Helper object that holds version of this element.
     */
    private val versionHolder = DialogVersionHolder()

    // Read from an open property while the base class is being constructed. An override that
    // depends on subclass fields sees them before they are initialised.
    private var currentDisplayStyle : DisplayStyle = defaultDisplayStyle

    init
    {
        // debug option
        if (DebugSettings.isEnabled())
            // Checked once at construction, so turning debug on later does not add the observer.
            lifecycle.addObserver(com.dradenia.android.library.core.gui.utils.FragmentLifecycleChangeInfo(this))
    }

    /**
     * Default display style of the element.
     * @return default display style
     */
    open val defaultDisplayStyle : DisplayStyle
        get() =  DisplayStyle.DEFAULT

    val displayStyle : DisplayStyle
        get() = currentDisplayStyle

    // The style is stored even for DEFAULT, which leaves the show-as-dialog setting as it was.
    fun applyDisplayStyle(style : DisplayStyle)
    {
        currentDisplayStyle = style

        // apply style
        when(style)
        {
            DisplayStyle.FULLSCREEN -> super.applyShowAsDialog(true)

            DisplayStyle.INLINE -> super.applyShowAsDialog(false)

            else ->
            {}
        }
    }

    override fun onCreate(savedInstanceState : Bundle?)
    {
        super.onCreate(savedInstanceState)

        // Cancelable state is applied before the display style, on every creation.
        applyCancelable(isCancelableByDefault)

        // check display PARAMS (style) from inside arguments
        val displayStyle : DisplayStyle
        // A style passed in the arguments overrides the default style; otherwise the current style
        // is kept.
        if ((arguments != null) && requireArguments().containsKey("KEY_DISPLAY_STYLE"))
        {
            // A null value becomes an empty string, and the current style is passed as the
            // fallback for text that does not parse.
            val styleStr = requireArguments().getString("KEY_DISPLAY_STYLE") ?: ""
            displayStyle = NumberParser.parseEnum(DisplayStyle::class.java, styleStr, currentDisplayStyle)
        }
        else
            displayStyle = currentDisplayStyle

        // apply style
        applyDisplayStyle(displayStyle)
    }

    override fun onCreateDialog(savedInstanceState : Bundle?): Dialog
    {
        // debug option
        if (DebugSettings.isEnabled())
        {
            val logger = LogCategory.default
            if (logger.minPriority.priority <= LogLevel.VERBOSE.priority)
            {
                Logger4.v(
                    LogFormatter.format(logger, null),
                    "onCreateDialog($savedInstanceState), showAsDialog: $showAsDialog, class: ${this.javaClass}, id: ${this.hashCode()}"
                )
            }
        }

        // if we do not show fragment as dialog, simply return
        // standard content and escape
        if (!showAsDialog)
            // When not shown as a dialog, createDialog is never called.
            return super.onCreateDialog(savedInstanceState)

        // try to create dialog object
        val dialog = createDialog(savedInstanceState)

        // Registers the dialog's name so cancel events can be routed to it.
        if (dialog is ListenerDialog)
        {
            setOnCancelListener(dialog.name())
        }
        else if (dialog == null)
        {
            val logger = LogCategory.default
            if (logger.minPriority.priority <= LogLevel.WARN.priority)
            {
                Logger4.w(
                    null,
                    LogFormatter.format(logger, null),
                    "onCreateDialog($savedInstanceState), no dialog created, dismiss"
                )
            }
            // A null result closes the fragment, but a Dialog must still be returned, so the base
            // one is used.
            dismissInternal()
            return super.onCreateDialog(savedInstanceState)
        }

        return dialog
    }

    override fun onResume()
    {
        super.onResume()
        // Runs on every resume, not only the first.
        attachTo(this)
    }

    override fun onCreateView(inflater : LayoutInflater, container : ViewGroup?, savedInstanceState : Bundle?): View?
    {
        // debug option
        if (DebugSettings.isEnabled())
        {
            val logger = LogCategory.default
            if (logger.minPriority.priority <= LogLevel.VERBOSE.priority)
            {
                Logger4.v(
                    LogFormatter.format(logger, null),
                    "onCreateView($inflater, $container, $savedInstanceState), showAsDialog: $showAsDialog, id: ${this.hashCode()}"
                )
            }
        }

        // is implementation from base class
        return super.onCreateView(inflater, container, savedInstanceState)
    }

    /**
     * Clear dismiss message of a retained dialog before its view is destroyed.
     */
    override fun onDestroyView()
    {
        val dialog = dialog
        if (dialog != null)
        {
            // Only a retained instance has its dismiss message cleared, and this happens before
            // the base class destroys the view.
            if (retainInstance)
            {
                dialog.setDismissMessage(null)
            }
        }

        super.onDestroyView()
    }

    override fun onStart()
    {
        super.onStart()

        if (shouldPostStartEvent())
            // Posted after the base start, and only when shouldPostStartEvent allows it.
            EventBus.getDefault().post(DialogEvents.Started(javaClass))
    }

    override fun startActivityForResult(intent: Intent, requestCode: Int) {
        // Any exception from starting the activity is logged and handed to ActivityStartErrors
        // instead of propagating.
        try {
            super.startActivityForResult(intent, requestCode)
        } catch (e: java.lang.Exception) {
            val logger = LogCategory.default
            if (logger.minPriority.priority <= LogLevel.ERROR.priority)
            {
                Logger4.e(
                    e,
                    LogFormatter.format(logger, null),
                    "startActivityForResult($intent, $requestCode)"
                )
            }

            // handle failure
            ActivityStartErrors.handle(this, intent, requestCode, e)
        }
    }

    /**
     * Check if element may be visible and is not finishing.
     */
    fun canBeShown() : Boolean
    {
        // True only when the element can be visible and is not finishing.
        return (validateCanBeVisible()) && (!validateIsFinishing())
    }

    override fun onCancel(dialog: DialogInterface)
    {
        // debug option
        if (DebugSettings.isEnabled())
        {
            val logger = LogCategory.default
            if (logger.minPriority.priority <= LogLevel.VERBOSE.priority)
            {
                Logger4.v(
                    LogFormatter.format(logger, null),
                    "onCancel(), id: ${this.hashCode()}"
                )
            }
        }

        // The base handler runs first. Only a ListenerDialog gets the event forwarded.
        super.onCancel(dialog)

        // forward event to dialog's own listener, if there is any
        val listener = (dialog as? ListenerDialog)?.onCancelListener
        listener?.onCancel(dialog)
    }

    override fun onDismiss(dialog: DialogInterface)
    {
        // debug option
        if (DebugSettings.isEnabled())
        {
            val logger = LogCategory.default
            if (logger.minPriority.priority <= LogLevel.VERBOSE.priority)
            {
                Logger4.v(
                    LogFormatter.format(logger, null),
                    "onDismiss(), id: ${this.hashCode()}"
                )
            }
        }

        // Same order as cancel: base handling first, then the dialog's own listener, if any.
        super.onDismiss(dialog)

        // forward event to dialog's own listener, if there is any
        val listener = (dialog as? ListenerDialog)?.onDismissListener
        listener?.onDismiss(dialog)
    }

    open fun attachTo(fragment: StyledDialogFragment)
    {
        versionHolder.attach(fragment)
    }

    open val hasDecor : Version
        get() =  versionHolder.version

    // Always false for this class.
    override val isDecorEnabled: Boolean
        get() = false

    /**
     * Main method that creates observed dialog with all necessary
     * inner content. Note that this method is called only in case,
     * that dialog should be displayed as dialog.
     * @param savedInstanceState    possible previous state
     * @return configured dialog object or `null` in case that somebody
     * called this to show dialog and it's not possible to show it because of some restrictions.
     */
    abstract fun createDialog(savedInstanceState: Bundle?): Dialog?

    /**
     * By default, dialog fragment is cancelable. Each derived instance
     * may override this feature as needed.
     * @return `true` if dialog is cancelable
     */
    open val isCancelableByDefault: Boolean
        get() =  true

    companion object
}
