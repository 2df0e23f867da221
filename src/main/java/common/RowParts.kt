package common

import android.content.Context
import android.view.View
import android.widget.LinearLayout
import o.DataReader
import o.DataWriter
import o.StatViewFactory
import o.StoredObject

/** Look of a dashboard row: its background colour and its height, by weight or absolute. */
open class RowValues : StoredObject() {

    @JvmField var bgColor: Int = 0
    @JvmField var heightMode: StatViewFactory.HeightMode = StatViewFactory.HeightMode.WEIGHT
    @JvmField var weight: Float = 1f
    @JvmField var absolute: Float = 50f

    /** The values the row edit dialog's preview starts with (a copy). */
    fun getPreviewValues(): RowValues = clone() as RowValues

    override fun readFields(version: Int, dr: DataReader) {
        bgColor = dr.readInt()
        heightMode = StatViewFactory.HeightMode.values()[dr.readInt()]
        weight = dr.readFloat()
        absolute = dr.readFloat()
    }

    override fun writeFields(dw: DataWriter) {
        dw.writeInt(bgColor)
        dw.writeInt(heightMode.ordinal)
        dw.writeFloat(weight)
        dw.writeFloat(absolute)
    }

    /** Layout of a row of this look in the dashboard's column of rows. */
    fun layoutParams(context: Context): LinearLayout.LayoutParams =
        if (heightMode == StatViewFactory.HeightMode.WEIGHT) {
            LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, weight)
        } else {
            LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                (absolute * context.resources.displayMetrics.density).toInt())
        }
}

/** Row of a dashboard: a horizontal layout of its cells drawn by its [RowValues]. */
open class RowData(context: Context) : LinearLayout(context) {

    private var values: RowValues = o.DashboardRowData()

    init {
        orientation = HORIZONTAL
        applyValues()
    }

    fun getValues(): RowValues = values

    protected fun setValues(values: RowValues) {
        this.values = values
        applyValues()
    }

    /** Takes [other]'s look (a copy). */
    fun copyFrom(other: RowData) {
        setValues(other.values.clone() as RowValues)
    }

    private fun applyValues() {
        setBackgroundColor(values.bgColor)
        if (parent is LinearLayout) {
            layoutParams = values.layoutParams(context)
        }
    }
}

/** A row edit dialog: saves its controls into the row's values. */
interface RowEditCallback {
    fun saveValues()
}

/** The preview of a row in the row edit dialog: the overview area in the row's colour. */
class RowPreview(container: View, values: RowValues) {

    init {
        container.findViewById<View>(com.dradenia.locus.core.R.id.linear_layout_overview)
            ?.setBackgroundColor(values.bgColor)
    }
}
