package app

import android.app.Activity
import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import o.ContentHolder
import o.DisplayFormatter
import o.ListSpinnerAdapter
import o.ProjectionItem

/** The whole content, root of all views (same as [ContentHolder.view]). */
fun ContentHolder.root(): View = view

/**
 * Title, icon and visibility of the screen that [ContentHolder] fills: its toolbar when it has
 * one, else the activity's own title.
 */
fun ContentHolder.dialog(): ScreenFrame? = (view.context as? Activity)?.let { ScreenFrame(it, this) }

/** A row of buttons at the bottom of the content, made on first use. */
fun ContentHolder.buttons(): ScreenButtons {
    val root = view as ViewGroup
    return root.findViewWithTag<LinearLayout>(ScreenButtons.TAG)?.let { ScreenButtons(it) }
            ?: ScreenButtons(LinearLayout(root.context).also {
                it.tag = ScreenButtons.TAG
                it.orientation = LinearLayout.HORIZONTAL
                root.addView(it, ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT))
            })
}

/** Title and icon of a screen's content. */
class ScreenFrame(private val activity: Activity, private val holder: ContentHolder) {

    fun setTitle(titleRes: Int) {
        val toolbar = holder.toolbar
        if (toolbar != null) toolbar.setTitle(titleRes) else activity.setTitle(titleRes)
    }

    fun setIcon(iconRes: Int) {
        holder.toolbar?.setLogo(iconRes) ?: activity.actionBar?.setIcon(iconRes)
    }

    fun show() {
        holder.view.visibility = View.VISIBLE
    }
}

/**
 * Buttons of a screen's content by their dialog role (DialogInterface.BUTTON_POSITIVE, ...);
 * a listener returning true keeps the screen as it is.
 */
class ScreenButtons(private val row: LinearLayout) {

    fun setButton(which: Int, text: CharSequence, listener: (View) -> Boolean) {
        val button = row.findViewWithTag<Button>(which) ?: Button(row.context).also {
            it.tag = which
            // positive button last, as dialogs order them
            row.addView(it, if (which == android.content.DialogInterface.BUTTON_POSITIVE) row.childCount else 0,
                    LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f))
        }
        button.text = text
        button.setOnClickListener { listener(it) }
    }

    companion object {
        const val TAG = "screen_buttons"
    }
}

/** Removal of child views. */
object ViewGroupHelper {

    /** Removes all children of [group]; [animate] is not used by this screen's content. */
    fun removeChildren(group: ViewGroup?, animate: Boolean) {
        group?.removeAllViews()
    }
}

/** Number formats of input fields: plain decimals as [DisplayFormatter] writes them. */
fun DisplayFormatter.getFormatter(): DisplayFormatter = this

/** [value] with at least [intDigits] integer and exactly [fracDigits] decimal digits. */
fun DisplayFormatter.format(value: Double, intDigits: Int, fracDigits: Int): String =
        formatFixed(value, intDigits, fracDigits)

/** Shows [value] written by [formatter]. */
fun EditText.setValue(value: Double, formatter: DisplayFormatter) {
    setText(formatter.formatPlain(value, 0, 3))
}

/** The number in the field, NaN when it holds none. */
fun EditText.parse(formatter: DisplayFormatter): Double =
        text.toString().trim().replace(',', '.').toDoubleOrNull() ?: Double.NaN

/** Coordinate systems in a spinner. */
class CoordinateSystemAdapter(context: Context, items: List<ProjectionItem>) :
        ListSpinnerAdapter<ProjectionItem>(context, items)
