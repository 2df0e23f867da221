package o

import android.app.Activity
import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.util.SparseArray
import android.view.DragEvent
import android.view.Gravity
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.lifecycle.LifecycleObserver
import com.dradenia.locus.features.dashboard.items.ChartItem
import com.dradenia.locus.gui.activities.track.TrackFragmentDashboard
import common.RowData
import common.RowValues
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.io.DataInputStream
import java.io.DataOutputStream

/** Reads a stored dashboard: big-endian numbers, UTF strings and length-prefixed byte blocks. */
class DataReader(data: ByteArray) {

    private val input = DataInputStream(ByteArrayInputStream(data))

    fun readInt(): Int = input.readInt()

    fun readFloat(): Float = input.readFloat()

    fun readBoolean(): Boolean = input.readBoolean()

    fun readString(): String = input.readUTF()

    /** A block written by [DataWriter.writeBytes]; null for a block of length -1. */
    fun readBytes(): ByteArray? {
        val size = input.readInt()
        if (size < 0) return null
        return ByteArray(size).also { input.readFully(it) }
    }
}

/** Writes a dashboard in the form [DataReader] reads. */
class DataWriter {

    private val bytes = ByteArrayOutputStream()
    private val out = DataOutputStream(bytes)

    fun writeInt(value: Int) = out.writeInt(value)

    fun writeFloat(value: Float) = out.writeFloat(value)

    fun writeBoolean(value: Boolean) = out.writeBoolean(value)

    fun writeString(value: String?) = out.writeUTF(value ?: "")

    /** A block of [value]'s length and bytes, -1 for null. */
    fun writeBytes(value: ByteArray?) {
        if (value == null) {
            out.writeInt(-1)
        } else {
            out.writeInt(value.size)
            out.write(value)
        }
    }

    fun toByteArray(): ByteArray {
        out.flush()
        return bytes.toByteArray()
    }
}

/** A page of a dashboard: reads its content from a stream, writes it back. */
interface DashboardPage {

    fun onDataReceived(sourceId: Int, dr: DataReader)

    fun writeTo(dw: DataWriter)

    fun getPageType(): Int
}

/** Base of a dashboard: reads its stored form and follows its owner's lifecycle. */
abstract class DashboardBase : LifecycleObserver, DashboardPage {

    /** Reads the stored dashboard (of no source). */
    fun readFrom(dr: DataReader) {
        onDataReceived(0, dr)
    }

    companion object {

        /** Skips an object of a type this version doesn't know: its version, then its block. */
        @JvmStatic
        fun readUnknownObject(dr: DataReader) {
            dr.readInt()
            dr.readBytes()
        }
    }
}

/**
 * An object stored as its version and a block of its fields, so that a reader of another version
 * can skip it ([DashboardBase.readUnknownObject]).
 */
abstract class StoredObject : Cloneable {

    fun readFrom(dr: DataReader) {
        val version = dr.readInt()
        readFields(version, DataReader(dr.readBytes() ?: ByteArray(0)))
    }

    fun writeTo(dw: DataWriter) {
        dw.writeInt(VERSION)
        val fields = DataWriter()
        writeFields(fields)
        dw.writeBytes(fields.toByteArray())
    }

    protected abstract fun readFields(version: Int, dr: DataReader)

    protected abstract fun writeFields(dw: DataWriter)

    public override fun clone(): Any = super.clone()

    companion object {
        const val VERSION = 1
    }
}

/** A dashboard's own data: its title and the thumbnail shown in the list of dashboards. */
class DashboardInfo : StoredObject() {

    @JvmField
    var title: String = ""

    @JvmField
    var thumbnail: Bitmap? = null

    // version, description, author and the panel's behaviour, as DashboardInfoEdit edits them
    @JvmField
    var version: String = ""

    @JvmField
    var description: String = ""

    @JvmField
    var author: String = ""

    var isCloseByBack = false
    var isResizeByTop = false
    var isResizeByBottom = false

    override fun readFields(version: Int, dr: DataReader) {
        title = dr.readString()
        thumbnail = dr.readBytes()?.let { BitmapFactory.decodeByteArray(it, 0, it.size) }
    }

    override fun writeFields(dw: DataWriter) {
        dw.writeString(title)
        dw.writeBytes(thumbnail?.let {
            ByteArrayOutputStream().apply { it.compress(Bitmap.CompressFormat.PNG, 100, this) }.toByteArray()
        })
    }
}

/** Values that a dashboard shows, by item type. */
class DashboardData {

    private val values = SparseArray<String>()

    fun put(itemType: Int, value: String) {
        values.put(itemType, value)
    }

    /** The value of [itemType], null when there is none. */
    fun get(itemType: Int): String? = values.get(itemType)
}

/** Makes the data a dashboard starts with. */
object DashboardDataFactory {

    /** No values yet: each item shows the empty value. */
    fun createDefault(): DashboardData = DashboardData()
}

/** Events that the dashboard takes from the event bus. */
object DashboardEvents {

    /** New values for the dashboard's items. */
    class DataEvent(val data: DashboardData)
}

/** Items of a dashboard, by item type. */
class ViewSparseArray<T> : SparseArray<T>()

/** Fills dashboard items with values. */
object StatsUpdater {

    @JvmField
    val instance = this

    private const val EMPTY = "--"

    /** Shows [data]'s value in each item; in edit mode items show their title only. */
    fun apply(items: ViewSparseArray<StatView<*>>, data: DashboardData, editMode: Boolean) {
        for (i in 0 until items.size()) {
            val item = items.valueAt(i) ?: continue
            @Suppress("UNCHECKED_CAST")
            (item as StatView<Any>).setValue(null,
                if (editMode) "" else data.get(items.keyAt(i)) ?: EMPTY)
        }
    }

    /** Shows [track]'s statistics in the items (keyed by statistic ID). */
    fun update(track: TrackRecord?, items: ViewSparseArray<StatView<*>>) {
        if (track == null) return
        for (i in 0 until items.size()) {
            val item = items.valueAt(i) ?: continue
            @Suppress("UNCHECKED_CAST")
            (item as StatView<Any>).setValue(null, StatsDataLoader.valueText(track, items.keyAt(i)))
        }
    }
}

/** A host that edits its dashboard: a dashboard shown in it is in edit mode. */
interface EditableHost

/** Sources of dashboard data (sensors and other apps) by id. */
object SourceRegistry {

    private val available = HashSet<Int>()

    /** Marks source [sourceId] available or not. */
    fun setAvailable(sourceId: Int, isAvailable: Boolean) {
        if (isAvailable) available.add(sourceId) else available.remove(sourceId)
    }

    fun isAvailable(sourceId: Int): Boolean = available.contains(sourceId)
}

/** Drag and drop of dashboard cells between rows. */
object DragUtils {

    /** Called when a dragged cell is dropped on a row at [x], [y]. */
    fun interface DropListener {
        fun onDrop(moving: View, container: View, x: Float, y: Float)
    }

    /** [container] takes dropped cells and hands them to [listener]. */
    @JvmStatic
    fun setDragListener(container: View, listener: DropListener) {
        container.setOnDragListener { v, event ->
            if (event.action == DragEvent.ACTION_DROP) {
                (event.localState as? View)?.let { listener.onDrop(it, v, event.x, event.y) }
            }
            true
        }
    }

    /** A long press starts dragging [view]. */
    @JvmStatic
    fun setupDragging(view: View) {
        view.setOnLongClickListener { v ->
            v.startDragAndDrop(null, View.DragShadowBuilder(v), v, 0)
        }
    }
}

/** The FAB of the track screen's dashboard page: lets the user choose the dashboard to show. */
class DashboardEditListener(private val page: TrackFragmentDashboard) : View.OnClickListener {

    override fun onClick(v: View) {
        TrackFragmentDashboard.handleChooseDashboard(page, v)
    }
}

/** A button of the dashboard's cell menu: an icon over its title. */
class DashboardMenuItemView @JvmOverloads constructor(
    context: Context,
    attrs: android.util.AttributeSet? = null
) : LinearLayout(context, attrs) {

    private val iconView = ImageView(context)
    private val titleView = TextView(context)

    init {
        orientation = VERTICAL
        gravity = Gravity.CENTER
        isClickable = true
        addView(iconView)
        addView(titleView)
    }

    fun setTitle(title: CharSequence) {
        titleView.text = title
    }

    fun setIcon(iconRes: Int) {
        iconView.setImageResource(iconRes)
    }
}

/** Row of a dashboard: its cells side by side, its look from [getItem]. */
class DashboardRow(context: Context) : RowData(context) {

    fun getItem(): DashboardRowData = getValues() as DashboardRowData

    fun setItem(item: DashboardRowData?) {
        setValues(item ?: DashboardRowData())
    }
}

/** Look of a dashboard row. */
class DashboardRowData : RowValues()

/** Look of a dashboard cell shared by every kind: text, colours, width, padding and margin. */
open class CommonItem : StoredObject() {

    var textSize: Float = 16f
    var textColor: Int = Color.BLACK
    var backgroundColor: Int = Color.TRANSPARENT
    var sizeMode: StatViewFactory.SizeMode = StatViewFactory.SizeMode.WEIGHT
    var widthWeight: Float = 1f
    var widthAbsolute: Float = 100f
    var padding: Int = 2
    var margin: Int = 1

    /** The size mode the size panel of the edit dialog starts with. */
    fun getPanelSize(): StatViewFactory.SizeMode = sizeMode

    override fun readFields(version: Int, dr: DataReader) {
        textSize = dr.readFloat()
        textColor = dr.readInt()
        backgroundColor = dr.readInt()
        sizeMode = StatViewFactory.SizeMode.values()[dr.readInt()]
        widthWeight = dr.readFloat()
        widthAbsolute = dr.readFloat()
        padding = dr.readInt()
        margin = dr.readInt()
    }

    override fun writeFields(dw: DataWriter) {
        dw.writeFloat(textSize)
        dw.writeInt(textColor)
        dw.writeInt(backgroundColor)
        dw.writeInt(sizeMode.ordinal)
        dw.writeFloat(widthWeight)
        dw.writeFloat(widthAbsolute)
        dw.writeInt(padding)
        dw.writeInt(margin)
    }

    /** Layout of a cell of this look in its row. */
    fun layoutParams(context: Context): LinearLayout.LayoutParams {
        val density = context.resources.displayMetrics.density
        val lp = if (sizeMode == StatViewFactory.SizeMode.WEIGHT) {
            LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, widthWeight)
        } else {
            LinearLayout.LayoutParams((widthAbsolute * density).toInt(), LinearLayout.LayoutParams.MATCH_PARENT)
        }
        val m = (margin * density).toInt()
        lp.setMargins(m, m, m, m)
        return lp
    }
}

/** Look and content of a text cell: its text, title and units, outline and icon. */
open class BasicItem : CommonItem() {

    enum class IconPosition { LEFT, RIGHT, TOP, BOTTOM }

    enum class TextAlign { LEFT, CENTER, RIGHT }

    enum class UnitPosition { ABOVE, RIGHT, BELOW }

    private var text: String = ""

    @JvmField var displayTitle = true
    @JvmField var displayUnits = true
    @JvmField var outlineSize = 0f
    @JvmField var outlineColor = Color.WHITE
    @JvmField var icon: Bitmap? = null
    @JvmField var iconSize = 24f
    @JvmField var iconPosition = IconPosition.LEFT
    @JvmField var textAlign = TextAlign.CENTER
    @JvmField var unitPosition = UnitPosition.RIGHT

    fun getText(): String = text

    fun setText(text: String?) {
        this.text = text ?: ""
    }

    fun getOutlineColor(): Int = outlineColor

    /** Sets the icon (null for none). */
    fun setBitmap(bitmap: Bitmap?) {
        icon = bitmap
    }

    /** The look a cell of a data source starts with: title and units shown, centred text. */
    fun applyDefaultStyle() {
        displayTitle = true
        displayUnits = true
        textAlign = TextAlign.CENTER
        unitPosition = UnitPosition.RIGHT
    }

    override fun readFields(version: Int, dr: DataReader) {
        super.readFields(version, dr)
        text = dr.readString()
        displayTitle = dr.readBoolean()
        displayUnits = dr.readBoolean()
        outlineSize = dr.readFloat()
        outlineColor = dr.readInt()
        icon = dr.readBytes()?.let { BitmapFactory.decodeByteArray(it, 0, it.size) }
        iconSize = dr.readFloat()
        iconPosition = IconPosition.values()[dr.readInt()]
        textAlign = TextAlign.values()[dr.readInt()]
        unitPosition = UnitPosition.values()[dr.readInt()]
    }

    override fun writeFields(dw: DataWriter) {
        super.writeFields(dw)
        dw.writeString(text)
        dw.writeBoolean(displayTitle)
        dw.writeBoolean(displayUnits)
        dw.writeFloat(outlineSize)
        dw.writeInt(outlineColor)
        dw.writeBytes(icon?.let {
            ByteArrayOutputStream().apply { it.compress(Bitmap.CompressFormat.PNG, 100, this) }.toByteArray()
        })
        dw.writeFloat(iconSize)
        dw.writeInt(iconPosition.ordinal)
        dw.writeInt(textAlign.ordinal)
        dw.writeInt(unitPosition.ordinal)
    }
}

/** Data of a dashboard's text cell. */
class TextData : BasicItem()

/** Base of a dashboard cell's view: its item type and its look. */
abstract class DashboardCellView<I : CommonItem>(context: Context, item: I) : StatView<Any>(context, 0) {

    private var cellItem: I = item

    /** Drawn as a preview in an edit dialog. */
    private var preview = false

    override fun getItem(): I = cellItem

    /** Shows [item] (a copy of it) from now on. */
    @Suppress("UNCHECKED_CAST")
    open fun setItem(item: I) {
        cellItem = item.clone() as I
        applyItem()
    }

    /** Shows [item]'s look while keeping this cell's item type. */
    fun setItemKeepType(item: I) {
        setItem(item)
    }

    fun setPreview(preview: Boolean) {
        this.preview = preview
        applyItem()
    }

    fun getViewType(): Int = itemType

    /** Takes [other]'s item type. */
    fun bindItemView(other: StatView<*>) {
        itemType = other.itemType
        applyItem()
    }

    override var itemType: Int
        get() = super.itemType
        set(type) {
            super.itemType = type
            setLabel(StatsDataLoader.label(type))
            applyItem()
        }

    /** Applies the item's look to the view. */
    protected open fun applyItem() {
        val item = cellItem
        setBackgroundColor(item.backgroundColor)
        val p = (item.padding * resources.displayMetrics.density).toInt()
        setPadding(p, p, p, p)
        setValueTextSize(item.textSize)
        if (parent is LinearLayout) {
            layoutParams = item.layoutParams(context)
        }
    }
}

/** View of a text cell. */
open class BasicItemView(context: Context) : DashboardCellView<BasicItem>(context, TextData()) {

    override fun applyItem() {
        super.applyItem()
        val item = getItem()
        gravity = when (item.textAlign) {
            BasicItem.TextAlign.LEFT -> Gravity.START
            BasicItem.TextAlign.CENTER -> Gravity.CENTER_HORIZONTAL
            BasicItem.TextAlign.RIGHT -> Gravity.END
        }
        setLabelVisible(item.displayTitle && !StatViewFactory.isTextType(itemType))
        if (StatViewFactory.isTextType(itemType)) {
            setValue(null, item.getText())
        }
    }
}

/** View of a dashboard's text cell. */
class DashboardTextItem(context: Context) : BasicItemView(context)

/** Values that a chart cell may draw on its axes. */
class ChartDataSource {

    /** The axis values to choose from; with [allowNone] first an entry for no axis (-1). */
    fun getAxisItems(allowNone: Boolean): List<SpinnerItem> {
        val items = ArrayList<SpinnerItem>()
        if (allowNone) {
            items.add(SpinnerItem(0L) { titleRes = com.dradenia.locus.core.R.string.none; value = -1 })
        }
        items.add(SpinnerItem(1L) { titleRes = com.dradenia.locus.core.R.string.altitude; value = 0 })
        items.add(SpinnerItem(2L) { titleRes = com.dradenia.locus.core.R.string.speed; value = 1 })
        return items
    }
}

/** View of a chart cell. */
open class ChartItemView(context: Context) : DashboardCellView<ChartItem>(context,
        com.dradenia.locus.features.dashboard.items.ChartData()) {

    private val dataSource = ChartDataSource()

    fun getDataSource(): ChartDataSource = dataSource

    override fun applyItem() {
        super.applyItem()
        setLabelVisible(getItem().displayTitle)
    }
}

/** View of a dashboard's chart cell. */
class DashboardChartItem(context: Context) : ChartItemView(context)

/** A dialog that applies its controls to the item it edits. */
interface EditListener {
    fun updateSettings()
}

/**
 * The size part of a cell's edit dialog: of the width by weight and the absolute width, only the
 * one of the chosen mode is active.
 */
open class SizeSettingsPanel(private val container: View, mode: StatViewFactory.SizeMode) {

    private val weight = container.findViewById<View>(com.dradenia.locus.core.R.id.radio_button_weight)
    private val absolute = container.findViewById<View>(com.dradenia.locus.core.R.id.radio_button_absolute)

    init {
        show(mode)
        weight?.setOnClickListener { show(StatViewFactory.SizeMode.WEIGHT); updateSettings() }
        absolute?.setOnClickListener { show(StatViewFactory.SizeMode.ABSOLUTE); updateSettings() }
    }

    private fun show(mode: StatViewFactory.SizeMode) {
        container.findViewById<View>(com.dradenia.locus.core.R.id.linear_layout_width_weight)?.isEnabled =
            mode == StatViewFactory.SizeMode.WEIGHT
        container.findViewById<View>(com.dradenia.locus.core.R.id.linear_layout_width_absolute)?.isEnabled =
            mode == StatViewFactory.SizeMode.ABSOLUTE
    }

    open fun updateSettings() {
    }
}

/** Icon of a dashboard cell, drawn in its outline colour. */
object IconTint {

    @JvmField
    val instance = this

    /** The drawable of a cell's internal icon. */
    fun tint(color: Int): Int = com.dradenia.locus.core.R.drawable.ic_edit
}
