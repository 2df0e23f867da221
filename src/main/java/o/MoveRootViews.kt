package o

import app.ViewUtils

import android.text.SpannableString
import android.text.Spanned
import android.text.style.BackgroundColorSpan
import android.view.View
import android.view.ViewGroup

/*
 * Small helpers of the move page (o.MoveRootFragment): views of a ContentHolder, visibility of
 * views, toasts, texts and settings under the names the page uses.
 */

/** The view [id] of the content. */
fun ContentHolder.findView(id: Int): View = view.findViewById(id)

/** The switcher of the content's states (loading, content, error). */
val ContentHolder.stateView: LoadingSwitcher?
    get() = loadingSwitcher

/** The content's states are shown by its [LoadingSwitcher], which the builder always makes. */
@Suppress("UNUSED_PARAMETER")
fun ContentBuilder.setWithStateView(withStateView: Boolean) {
}

fun View.isViewVisible(): Boolean = visibility == View.VISIBLE

/** Removes the views of [container]. */
@Suppress("UNUSED_PARAMETER")
fun ViewUtils.clearViews(container: ViewGroup, animate: Boolean) {
    container.removeAllViews()
}

/** The app's settings. */
typealias AppPrefs = AppSettings

fun AppSettings.getPrefs(): AppSettings = this

/** The text on the background [bgColor]. */
fun CharSequence.highlight(bgColor: Int): CharSequence = SpannableString(this).apply {
    setSpan(BackgroundColorSpan(bgColor), 0, length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
}

/** Colour of an alert. */
fun app.AppColors.getAlertColor(): Int = colorRed

/** Starts the app again (see [AppControl.restart]). */
@Suppress("UNUSED_PARAMETER")
fun app.BaseApplication.restart(reason: String) = AppControl.restart()

/** Row of buttons under the content, made on first use. */
val ContentHolder.buttonBar: ContentButtonBar?
    get() {
        val root = view as? ViewGroup ?: return null
        return root.getTag(com.dradenia.locus.core.R.id.content_button_bar) as? ContentButtonBar
                ?: ContentButtonBar(root).also { root.setTag(com.dradenia.locus.core.R.id.content_button_bar, it) }
    }

/** Buttons in a row at the end of [parent], by their kind (DialogInterface.BUTTON_POSITIVE ...). */
class ContentButtonBar(parent: ViewGroup) {

    private val row = android.widget.LinearLayout(parent.context).apply {
        orientation = android.widget.LinearLayout.HORIZONTAL
        gravity = android.view.Gravity.END
        parent.addView(this, ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT))
    }
    private val buttons = HashMap<Int, android.widget.Button>()

    fun clearButtons() {
        row.removeAllViews()
        buttons.clear()
    }

    /** The button [which] with the text [textRes]; a click runs [listener]. */
    fun setButton(which: Int, textRes: Int, listener: () -> Boolean) {
        buttons.remove(which)?.let { row.removeView(it) }
        val button = android.widget.Button(row.context, null, android.R.attr.borderlessButtonStyle).apply {
            setText(textRes)
            setOnClickListener { listener() }
        }
        buttons[which] = button
        // negative first, positive last
        val index = buttons.keys.sorted().indexOf(which)
        row.addView(button, index.coerceAtMost(row.childCount))
    }

    fun setButtonEnabled(which: Int, enabled: Boolean) {
        buttons[which]?.isEnabled = enabled
    }

    fun getButton(which: Int): android.widget.Button? = buttons[which]
}
