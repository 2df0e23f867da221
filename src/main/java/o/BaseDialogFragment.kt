package o

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.DialogFragment

/**
 * Base of the app's dialog fragments: gives the hosting screen and a hook for the back key.
 */
abstract class BaseDialogFragment : DialogFragment() {

    /** The screen hosting the dialog, null while it's not attached to one. */
    val hostActivity: BaseActivity?
        get() = activity as? BaseActivity

    /** The screen hosting the dialog; throws when it's not attached to a [BaseActivity]. */
    fun requireHostActivity(): BaseActivity {
        return requireActivity() as BaseActivity
    }

    /** The screen hosting the dialog ([requireHostActivity]), in the call form the theme dialogs use. */
    fun hostActivity(): BaseActivity = requireHostActivity()

    /** Context of the hosting screen; throws when the dialog is not attached. */
    fun hostContext(): android.content.Context = requireContext()

    /** Context with the screen's theme the dialog's views are made in. */
    fun themeContext(): android.content.Context = requireContext()

    /** Context the dialog's views are made in ([themeContext]). */
    fun dialogContext(): android.content.Context = themeContext()

    /** Context of the hosting screen; throws when the dialog is not attached. */
    fun context(): android.content.Context = requireContext()

    /** Called from [onStop], after the dialog stopped. */
    open fun onStop2() {}

    override fun onStop() {
        super.onStop()
        onStop2()
    }

    /**
     * Back key pressed while the dialog is shown.
     * @return true when the dialog handled it
     */
    open fun onBackPressed(): Boolean = false

    /** Closes the screen: dismisses the dialog or takes the fragment off the back stack. */
    open fun closeDialog() {
        if (!isAdded) {
            return
        }
        if (showsDialog) {
            dismissAllowingStateLoss()
        } else {
            parentFragmentManager.popBackStack()
        }
    }

    // onFullyLoaded ran for this dialog
    private var fullyLoaded = false

    override fun onStart() {
        super.onStart()
        if (!fullyLoaded) {
            fullyLoaded = true
            onFullyLoaded()
        }
    }

    /** The dialog is shown for the first time, its content made. */
    open fun onFullyLoaded() {}

    /** How the fragment shows: inside the screen's layout, as a dialog, or as a full-screen dialog. */
    enum class DisplayMode {
        INLINE,
        DIALOG,
        FULLSCREEN
    }

    /**
     * How the fragment shows: the "KEY_DISPLAY_STYLE" argument (a [DisplayMode] name), else
     * [DisplayMode.INLINE].
     */
    fun getDisplayMode(): DisplayMode {
        val name = arguments?.getString("KEY_DISPLAY_STYLE") ?: return DisplayMode.INLINE
        return DisplayMode.values().firstOrNull { it.name == name } ?: DisplayMode.INLINE
    }

    /** The fragment is attached and not being removed. */
    open fun isActive(): Boolean = isAdded && !isRemoving && !isDetached

    /** Back key closes the dialog. */
    open fun isBackEnabled(): Boolean = true

    /** How a dialog shows: as a dialog or over the whole screen. */
    enum class DialogMode { DEFAULT, FULLSCREEN }

    /** How the dialog wants to show. */
    open fun getDialogMode(): DialogMode = DialogMode.DEFAULT

    /** How the dialog shows now ([getDialogMode]). */
    fun getCurrentDialogMode(): DialogMode = getDialogMode()

    /** Context with the screen's theme ([themeContext]). */
    fun getThemedContext(): android.content.Context = themeContext()

    /** Context of the hosting screen; throws when the dialog is not attached. */
    fun getContextOrThrow(): android.content.Context = requireContext()
    /** Title of the content made by [buildView]; null for none. */
    open val title: CharSequence?
        get() = null

    /** How the content made by [buildView] shows ([getDisplayMode] unless a dialog says). */
    open val style: DisplayMode
        get() = getDisplayMode()

    /**
     * Content of the fragment made with a [ContentBuilder]; null (the default) when the fragment
     * makes its views itself.
     */
    open fun buildView(mgr: ContentBuilder, savedInstanceState: Bundle?): ContentHolder? = null

    /** The fragment's view made with [inflater]; null (the default) when it makes none this way. */
    open fun onCreateView(inflater: LayoutInflater, savedInstanceState: Bundle?): View? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val content = buildView(ContentBuilder(requireContext()), savedInstanceState)
                ?: return onCreateView(inflater, savedInstanceState)
                        ?: super.onCreateView(inflater, container, savedInstanceState)
        content.toolbar?.title = title
        return content.view
    }
}
