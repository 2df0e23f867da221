package o

import android.content.Context
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

/**
 * Spinner adapter that shows [SpinnerItem]s: icon, title and, depending on the display mode,
 * the subtitle.
 */
open class ListSpinnerAdapter<T : SpinnerItem>(
    protected val context: Context,
    private val items: List<T>
) : BaseAdapter() {

    /** What the closed spinner and its drop-down list show. */
    enum class SpinnerDisplayMode {
        /** Icon, title and subtitle in both. */
        NORMAL,
        /** The subtitle only in the drop-down list; the closed spinner shows icon and title. */
        ONLY_DROPDOWN
    }

    private var displayMode = SpinnerDisplayMode.NORMAL

    fun setDisplayMode(mode: SpinnerDisplayMode) {
        displayMode = mode
        notifyDataSetChanged()
    }

    /**
     * Called for each row that is a list row of the app ([MapThemeListView]) when it is bound
     * to [item]; the rows of this adapter are its own, so subclasses get no call from it.
     */
    open fun onBind(view: MapThemeListView, item: T, position: Int) {}

    override fun getCount(): Int = items.size

    override fun getItem(position: Int): T = items[position]

    override fun getItemId(position: Int): Long = items[position].id

    override fun isEnabled(position: Int): Boolean = items[position].isEnabled

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        return bind(convertView as? RowView ?: RowView(context), position,
            displayMode == SpinnerDisplayMode.NORMAL)
    }

    override fun getDropDownView(position: Int, convertView: View?, parent: ViewGroup): View {
        return bind(convertView as? RowView ?: RowView(context), position, true)
    }

    private fun bind(row: RowView, position: Int, withSubtitle: Boolean): View {
        val item = items[position]
        val icon = item.getIconDrawable(context)
        row.icon.setImageDrawable(icon)
        row.icon.visibility = if (icon != null) View.VISIBLE else View.GONE
        row.title.text = item.getTitle(context) ?: ""
        val subtitle = if (withSubtitle) item.getSubtitle(context) else null
        row.subtitle.text = subtitle ?: ""
        row.subtitle.visibility = if (subtitle.isNullOrEmpty()) View.GONE else View.VISIBLE
        row.isEnabled = item.isEnabled
        return row
    }

    /** Row of the spinner: icon on the left, title above subtitle. */
    private class RowView(context: Context) : LinearLayout(context) {
        val icon = ImageView(context)
        val title = TextView(context)
        val subtitle = TextView(context)

        init {
            val dp = context.resources.displayMetrics.density
            val pad = (8 * dp).toInt()
            orientation = HORIZONTAL
            gravity = Gravity.CENTER_VERTICAL
            setPadding(pad, pad, pad, pad)
            icon.setPadding(0, 0, pad, 0)
            addView(icon)
            val texts = LinearLayout(context).apply { orientation = VERTICAL }
            title.textSize = 16f
            subtitle.textSize = 14f
            texts.addView(title)
            texts.addView(subtitle)
            addView(texts)
        }
    }
}
