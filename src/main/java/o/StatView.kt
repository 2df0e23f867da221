package o

import android.app.Activity
import android.content.Context
import android.util.TypedValue
import android.view.ViewGroup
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

    /** Dashboard item type (statistic ID) that the view shows; [statId] until set. */
    open var itemType: Int = statId

    private val defaultItem by lazy { CommonItem() }

    /** Look of the view as a dashboard cell. */
    open fun getItem(): CommonItem = defaultItem

    /** Shows or hides the label. */
    fun setLabelVisible(visible: Boolean) {
        labelView.visibility = if (visible) VISIBLE else GONE
    }

    /** Size of the value's text in sp. */
    fun setValueTextSize(size: Float) {
        valueView.setTextSize(TypedValue.COMPLEX_UNIT_SP, size)
    }
}

/**
 * Creates the views of statistics.
 */
object StatViewFactory {

    @JvmField
    val instance = this

    /** How a dashboard cell's width is set. */
    enum class SizeMode { WEIGHT, ABSOLUTE }

    /** How a dashboard row's height is set. */
    enum class HeightMode { WEIGHT, ABSOLUTE }

    /** Item type of a cell of static text. */
    const val TYPE_STATIC_TEXT = 2

    /** Item types 5000 to 5003: buttons that open a screen. */
    fun isButtonItem(itemType: Int): Boolean = itemType in 5000..5003

    /** Item types 1008, 1010, 1011: charts of recorded values. */
    fun isChartItem(itemType: Int): Boolean = itemType == 1008 || itemType == 1010 || itemType == 1011

    /** A cell of static text. */
    fun isTextType(itemType: Int): Boolean = itemType == TYPE_STATIC_TEXT

    /** The dashboard file [path] (its name in the dashboards folder). */
    fun getFile(path: String): File = File(StorageDirs.getDirectory(StorageDirs.DirType.DASHBOARDS), path)

    /** Lets the user choose one of the dashboard files; [callback] gets the chosen one. */
    fun chooseFile(activity: Activity, callback: TaskRunner.ResultCallback<File>) {
        val list = createView(activity)
        if (list == null) {
            callback.onFailure(EmptyStateItem())
            return
        }
        val dialog = common.CustomDialog.Builder(activity, true)
            .setTitle(com.dradenia.locus.core.R.string.choose_dashboard)
            .setView(list, false)
            .create()
        (list.adapter as? MenuAdapter)?.setItemClickListener { _, item, _ ->
            dialog.dismiss()
            callback.onSuccess(getFile(item.value.toString()))
        }
        dialog.show()
    }

    /** Shows statistic [statId] in [container] (its content replaced by the statistic's view). */
    fun bind(container: ViewGroup, statId: Int): StatView<*> =
        createView(container.context, statId, 18.0F).also { container.removeAllViews(); container.addView(it) }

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
