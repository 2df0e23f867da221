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

    /** The view of [id] in the content. */
    fun findView(@IdRes id: Int): View = view.findViewById(id)

    /** The whole content (same as [view]). */
    fun getRoot(): View = view

    /** The content container (frame, scroll view or list). */
    fun getContent(): View = containerView

    /** Header with the title, in which the content can search; null without one. */
    var searchBar: SearchBar? = null

    /**
     * Buttons of the content: the row at the bottom of a raised content (the builder's
     * [ContentBuilder.Style.RAISED]), null for the other looks.
     */
    var dialog: Buttons? = null

    /** Row of buttons at the bottom of the content, set as the dialog buttons are. */
    class Buttons(private val row: android.widget.LinearLayout) {

        private val buttons = HashMap<Int, android.widget.Button>()

        /** Set the button [which] (DialogInterface.BUTTON_POSITIVE ...) with [text]; a click runs [listener]. */
        fun setButton(which: Int, @androidx.annotation.StringRes text: Int, listener: () -> Boolean) {
            buttons.remove(which)?.let { row.removeView(it) }
            val button = android.widget.Button(row.context, null, android.R.attr.borderlessButtonStyle)
            button.setText(text)
            button.setOnClickListener { listener() }
            buttons[which] = button
            row.addView(button)
        }

        /** The button [which], null if not set. */
        fun getButton(which: Int): android.widget.Button? = buttons[which]
    }
}
