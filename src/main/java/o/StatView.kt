package o

import android.app.Activity
import android.content.Context
import android.util.TypedValue
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.StorageDirs
import java.io.File

/**
 * View of one statistic: its label and its value (of type [T]) as text.
 *
 * @property statId ID of the statistic shown
 */
open class StatView<T>(context: Context, val statId: Int) : LinearLayout(context) {

    private val labelView = TextView(context)
    private val valueView = TextView(context)

    /** Value shown; `null` while there is none. */
    var value: T? = null
        private set

    init {
        orientation = VERTICAL
        addView(labelView)
        addView(valueView)
    }

    fun setLabel(label: CharSequence) {
        labelView.text = label
    }

    fun getLabel(): CharSequence = labelView.text

    /** Shows [value] as [text]. */
    fun setValue(value: T?, text: CharSequence) {
        this.value = value
        valueView.text = text
    }

    fun getValueText(): CharSequence = valueView.text

    /** Size of the value's text in sp. */
    fun setValueTextSize(size: Float) {
        valueView.setTextSize(TypedValue.COMPLEX_UNIT_SP, size)
    }
}

/**
 * Creates the views of statistics.
 */
object StatViewFactory {

    /** View of statistic [statId], labelled, its value in [textSize] sp. */
    fun createView(context: Context, statId: Int, textSize: Float): StatView<*> =
        StatView<Any>(context, statId).apply {
            setLabel(StatsDataLoader.label(statId))
            setValueTextSize(textSize)
        }

    /** Info of the dashboard file [path] (its name in the dashboards folder), null if there is none. */
    fun getInfo(path: String): DashboardInfo? {
        val file = File(StorageDirs.getDirectory(StorageDirs.DirType.DASHBOARDS), path)
        return if (path.isNotEmpty() && file.isFile) DashboardInfo(file) else null
    }

    /** List of the dashboard files to pick one from (an item's value is the file's name), null if there are none. */
    fun createView(activity: Activity): RecyclerView? {
        val files = StorageDirs.getDirectory(StorageDirs.DirType.DASHBOARDS).listFiles { f -> f.isFile }
        if (files.isNullOrEmpty()) return null
        val items = files.sortedBy { it.name.lowercase() }.map { f ->
            SpinnerItem(0L) {
                title = DashboardInfo(f).title
                value = f.name
            }
        }
        return MenuListBuilder(activity) { setItems(items) }.build()
    }

    /** A dashboard file; its title is the file's name without its extension. */
    class DashboardInfo(val file: File) {
        val title: String
            get() = file.nameWithoutExtension
    }
}
