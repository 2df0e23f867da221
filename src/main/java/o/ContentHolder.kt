package o

import android.view.View
import androidx.annotation.IdRes

/**
 * Views of a screen content created by [ContentBuilder]: the whole [view], the optional
 * [toolbar], the frame that holds the content, the content container itself (frame, scroll
 * view or list) and the [loadingSwitcher] that swaps the container for a loading or info panel.
 */
class ContentHolder internal constructor(
        @get:JvmName("view") val view: View,
        @get:JvmName("toolbar") val toolbar: ContentToolbar?,
        val contentFrame: View,
        val containerView: View,
        val layout: View?,
        val loadingSwitcher: LoadingSwitcher?
) {

    /** The whole content, root of all views. */
    val rootView: View
        get() = view

    fun getView(): View = view

    fun getToolbar(): ContentToolbar? = toolbar

    /** The toolbar on top, as named by some screens. */
    val header: ContentToolbar?
        get() = toolbar

    fun header(): ContentToolbar? = toolbar

    fun <T : View> findViewById(@IdRes id: Int): T = view.findViewById(id)

    /** The whole content (same as [view]). */
    fun getRoot(): View = view

    /** The content container (frame, scroll view or list). */
    fun getContent(): View = containerView

    /**
     * Buttons of the dialog this content is shown in; null while it is shown on a screen (the
     * builder makes screen content), set by whoever puts the content in a dialog.
     */
    var dialog: common.CustomDialog.ButtonsPanel? = null
}
