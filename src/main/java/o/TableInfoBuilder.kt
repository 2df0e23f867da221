package o

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TableLayout
import android.widget.TextView

/**
 * Builds an info screen of three parts, each under its header: an overview panel, a table of
 * basic info and a table of details. Subclasses fill the parts.
 */
abstract class TableInfoBuilder {

    /** Fills the overview [overview] under its header [header]. */
    abstract fun fillOverview(header: InfoTextView, overview: TableRow)

    /** Fills the basic info [table] under its header [header]. */
    abstract fun fillBasicInfo(header: InfoTextView, table: TableLayout)

    /** Fills the details [table] under its header [header]. */
    abstract fun fillDetails(header: InfoTextView, table: TableLayout)

    /** The description shown under its header [header] after the details, null for none. */
    open fun createDescriptionView(header: InfoTextView): View? = null

    /** The screen, on [context]. */
    fun build(context: Context?): View {
        val ctx = context ?: AppContext.get()
        val content = LinearLayout(ctx)
        content.orientation = LinearLayout.VERTICAL

        val overviewHeader = InfoTextView(ctx)
        val overview = TableRow(ctx)
        content.addView(overviewHeader, matchWrap())
        content.addView(overview, matchWrap())
        fillOverview(overviewHeader, overview)

        val basicHeader = InfoTextView(ctx)
        val basic = TableLayout(ctx)
        basic.setColumnStretchable(1, true)
        content.addView(basicHeader, matchWrap())
        content.addView(basic, matchWrap())
        fillBasicInfo(basicHeader, basic)

        val detailsHeader = InfoTextView(ctx)
        val details = TableLayout(ctx)
        details.setColumnStretchable(1, true)
        content.addView(detailsHeader, matchWrap())
        content.addView(details, matchWrap())
        fillDetails(detailsHeader, details)

        val descriptionHeader = InfoTextView(ctx)
        val description = createDescriptionView(descriptionHeader)
        if (description != null) {
            content.addView(descriptionHeader, matchWrap())
            content.addView(description, matchWrap())
        }

        val root = ScrollView(ctx)
        root.addView(content, ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT))
        return root
    }

    /** Adds to [table] a row: [label] and its [value]; the row is returned. */
    fun addRow(context: Context?, table: TableLayout, label: CharSequence, value: CharSequence): Row {
        val ctx = context ?: table.context
        val row = Row(ctx, text(ctx, value))
        row.addView(text(ctx, label))
        row.addView(row.valueView)
        table.addView(row)
        return row
    }

    /** A row of a table: its label and its [valueView]. */
    class Row(context: Context, @JvmField val valueView: TextView) : android.widget.TableRow(context)

    /** Adds to [table] a row: [label] and a link [linkText] that runs [action]. */
    fun addLinkRow(context: Context?, table: TableLayout, label: CharSequence, linkText: CharSequence, action: Runnable) {
        val ctx = context ?: table.context
        val row = android.widget.TableRow(ctx)
        row.addView(text(ctx, label))
        val link = text(ctx, linkText)
        link.setTextColor(ThemeColors.accent)
        link.setOnClickListener { action.run() }
        row.addView(link)
        table.addView(row)
    }

    private fun text(ctx: Context, value: CharSequence): TextView = TextView(ctx).apply {
        text = value
        val pad = (4 * ctx.resources.displayMetrics.density).toInt()
        setPadding(pad * 2, pad, pad * 2, pad)
    }

    private fun matchWrap() = LinearLayout.LayoutParams(
        LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT)

    companion object {
        /** The screen of nothing to show, on [context]. */
        @JvmStatic
        fun createEmptyView(context: Context?): View = LinearLayout(context ?: AppContext.get())
    }
}
