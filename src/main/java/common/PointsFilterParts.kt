package common

import android.app.DatePickerDialog
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.core.graphics.drawable.toBitmap
import com.dradenia.locus.core.R
import o.AppSettings
import o.ResourceUtils
import java.text.NumberFormat
import java.util.Calendar
import java.util.Hashtable
import kotlin.math.roundToInt
import kotlin.math.roundToLong

// Small views and helpers of the points filter screen (PointsFilterActivity).

/** Checks the box as [checked] and runs its listener, so what is bound to it follows. */
fun CheckBox.bindChecked(checked: Boolean) {
    isChecked = !checked
    isChecked = checked
}

/** This many dp in pixels of the screen. */
fun Float.dpToPx(): Float = app.DisplayUtils.dpToPx(this)

/**
 * A point of a folder as the points filter groups it: by its icon ([iconName], empty for the
 * folder's icon), or by a geocache attribute it has ([attribute]).
 */
class PointItem @JvmOverloads constructor(
    val id: Long,
    val iconName: String,
    private val attr: GcDataHelper.Attribute? = null
) {

    val isAttribute: Boolean get() = attr != null

    fun attribute(): GcDataHelper.Attribute? = attr

    /** The point's ID, by which the points database tells whether it is shown. */
    fun typeId(): Long = id
}

/** A tab index remembered in the settings under [key]. */
class TabPref(private val key: String, private var value: Int) {

    /** Reads the stored index, [default] when none is stored. */
    fun load(default: Int) {
        value = AppSettings.getInt(key, default)
    }

    fun value(): Int = value

    fun set(index: Int) {
        value = index
        AppSettings.putInt(key, index)
    }
}

/** Setup of text fields. */
object UiHelper {

    enum class Visibility { ALWAYS, NOT_EMPTY }

    /** What [setup] puts in a field. */
    class Params {
        var title: CharSequence = ""
        var hint: CharSequence = ""
        var lines = 1
        var visibility = Visibility.ALWAYS
    }

    /** Puts the text, hint and lines of [params] in [view]. */
    fun setup(view: EditText, params: Params) {
        view.setText(params.title)
        view.hint = params.hint
        view.setLines(params.lines)
        if (params.lines == 1) view.isSingleLine = true
        view.visibility = if (params.visibility == Visibility.ALWAYS || params.title.isNotEmpty()) View.VISIBLE else View.GONE
    }

    /** Shows [text] with [icon] for a moment next to [view]. */
    fun showTooltip(view: View, icon: Bitmap?, text: CharSequence) {
        view.tooltipText = text
        Toast.makeText(view.context, text, Toast.LENGTH_SHORT).show()
    }
}

/** A bitmap as a drawable of its size. */
object DrawableHelper {

    fun toDrawable(bmp: Bitmap?): Drawable? = bmp?.let {
        BitmapDrawable(ResourceUtils.resources, it).apply { setBounds(0, 0, it.width, it.height) }
    }
}

/** Bitmaps of icons by their names (the drawables of the app). */
object IconResolver {

    /** The icon named [name], null when the app has none of that name. */
    fun resolve(name: String?): Bitmap? {
        if (name.isNullOrEmpty()) return null
        val id = ResourceUtils.getDrawableId(name)
        if (id == 0) return null
        return ResourceUtils.getDrawable(id)?.toBitmap()
    }
}

/** Drawables of the app by their IDs. */
object IconLoader {

    class Icon(private val resId: Int) {
        fun drawable(): Drawable? = ResourceUtils.getDrawable(resId)
    }

    fun load(resId: Int): Icon = Icon(resId)
}

/** Draws a small badge ([badge], in a colour) into the corner of an icon. */
class BadgeDrawer(private val badge: Drawable?) {

    private var color = Color.BLACK

    fun setColor(color: Int) {
        this.color = color
    }

    /** [source] with the badge in its lower right quarter. */
    fun compose(source: Bitmap): Bitmap {
        val out = source.copy(Bitmap.Config.ARGB_8888, true)
        val b = badge?.mutate() ?: return out
        val size = out.width / 2
        b.setBounds(out.width - size, out.height - size, out.width, out.height)
        b.colorFilter = PorterDuffColorFilter(color, PorterDuff.Mode.SRC_IN)
        b.draw(Canvas(out))
        return out
    }
}

/** Geocaching data: attributes and sizes of caches, with their titles and icons. */
object GcDataHelper {

    /** Geocache attributes: ID, title, and whether it may be required ([isPositive]) or excluded ([isNegative]). */
    enum class Attribute(val id: Int, val title: Int, val isPositive: Boolean, val isNegative: Boolean) {
        DOGS(1, R.string.gc_attr_dogs, true, true),
        FEE(2, R.string.gc_attr_fee, true, true),
        KIDS(6, R.string.gc_attr_kids, true, true),
        AVAILABLE(13, R.string.gc_attr_available, true, true),
        WHEELCHAIR(24, R.string.gc_attr_wheelchair, true, true),
        PARKING(25, R.string.gc_attr_parking, true, true);

        fun id(): Int = id
    }

    /** Name of the icon of the attribute [id] (gc_attribute_<id>). */
    fun icon(id: Int): String = "gc_attribute_$id"

    /** Icon of the attribute [id], crossed out unless [yes]. */
    fun icon(id: Int, yes: Boolean, no: Boolean): Bitmap {
        val bmp = (IconResolver.resolve(icon(id)) ?: ResourceUtils.getDrawable(R.drawable.ic_filter)!!.toBitmap(48, 48))
            .copy(Bitmap.Config.ARGB_8888, true)
        if (!yes || no) {
            val p = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = Color.RED; strokeWidth = 4f }
            Canvas(bmp).drawLine(0f, 0f, bmp.width.toFloat(), bmp.height.toFloat(), p)
        }
        return bmp
    }

    /** Title of the cache size [size] (1 micro, 2 small, 3 regular, 4 large, other). */
    fun sizeTitle(size: Int): Int = when (size) {
        1 -> R.string.gc_size_micro
        2 -> R.string.gc_size_small
        3 -> R.string.gc_size_regular
        4 -> R.string.gc_size_large
        else -> R.string.gc_size_other
    }

    /** Icon of the cache size [size]: a square as large as the size. */
    fun sizeIcon(size: Int): Bitmap {
        val bmp = Bitmap.createBitmap(32, 32, Bitmap.Config.ARGB_8888)
        val side = 6f * size.coerceIn(1, 5)
        Canvas(bmp).drawRect(0f, 32f - side, side, 32f, Paint().apply { color = Color.GRAY })
        return bmp
    }
}

/** A field of a date: a text with the date that opens the date picker ([R.id.text_view_date] in [layout]). */
open class DateFieldHelper(private val context: Context?, layout: ViewGroup, private var timeEnabled: Boolean) {

    private val dateView: TextView = layout.findViewById(R.id.text_view_date)
    private val calendar: Calendar = Calendar.getInstance()

    /** The chosen date at the start of its day. */
    val dateOnly: Calendar
        get() = (calendar.clone() as Calendar).apply {
            set(Calendar.HOUR_OF_DAY, 0)
            set(Calendar.MINUTE, 0)
            set(Calendar.SECOND, 0)
            set(Calendar.MILLISECOND, 0)
        }

    init {
        dateView.setOnClickListener {
            DatePickerDialog(context ?: it.context, { _, y, m, d ->
                calendar.set(y, m, d)
                show()
                onDateChanged(calendar, true)
            }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH)).show()
        }
    }

    /** The date was changed, by the user when [fromUser]. */
    protected open fun onDateChanged(calendar: Calendar, fromUser: Boolean) {}

    fun setTimeEnabled(enabled: Boolean) {
        timeEnabled = enabled
        show()
    }

    /** The picker opens on a tap only when [enabled]. */
    fun setPickerEnabled(enabled: Boolean) {
        dateView.isEnabled = enabled
    }

    fun setActive(active: Boolean) {
        dateView.visibility = if (active) View.VISIBLE else View.GONE
    }

    fun setDate(time: Long) {
        calendar.timeInMillis = time
        show()
        onDateChanged(calendar, false)
    }

    private fun show() {
        val flags = android.text.format.DateUtils.FORMAT_SHOW_DATE or
                (if (timeEnabled) android.text.format.DateUtils.FORMAT_SHOW_TIME else 0)
        dateView.text = android.text.format.DateUtils.formatDateTime(dateView.context, calendar.timeInMillis, flags)
    }
}

/** A distance in metres in a text field. */
object DistanceFormat {

    /** The format of the numbers. */
    fun formatter(): NumberFormat = NumberFormat.getInstance()

    /** Shows [metres] in [view] with [digits] decimals. */
    fun bind(view: EditText, metres: Float, formatter: NumberFormat, digits: Int) {
        formatter.maximumFractionDigits = digits
        view.setText(formatter.format(metres))
    }

    /** The metres in [view], 0 when it holds no number. */
    fun parse(view: EditText, formatter: NumberFormat): Double = try {
        formatter.parse(view.text.toString().trim())?.toDouble() ?: 0.0
    } catch (e: java.text.ParseException) {
        0.0
    }

    /** [value] with [minDigits] to [maxDigits] decimals. */
    fun format(value: Float, minDigits: Int, maxDigits: Int): String = NumberFormat.getInstance().apply {
        minimumFractionDigits = minDigits
        maximumFractionDigits = maxDigits
    }.format(value)
}

/** Buttons of the geocache attributes, in rows that wrap. */
class AttributeGrid(context: Context) : ViewGroup(context) {

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val width = MeasureSpec.getSize(widthMeasureSpec)
        var x = 0
        var y = 0
        var rowHeight = 0
        for (i in 0 until childCount) {
            val c = getChildAt(i)
            measureChild(c, widthMeasureSpec, heightMeasureSpec)
            if (x > 0 && x + c.measuredWidth > width) {
                x = 0
                y += rowHeight
                rowHeight = 0
            }
            x += c.measuredWidth
            rowHeight = maxOf(rowHeight, c.measuredHeight)
        }
        setMeasuredDimension(width, y + rowHeight)
    }

    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        var x = 0
        var y = 0
        var rowHeight = 0
        for (i in 0 until childCount) {
            val c = getChildAt(i)
            if (x > 0 && x + c.measuredWidth > r - l) {
                x = 0
                y += rowHeight
                rowHeight = 0
            }
            c.layout(x, y, x + c.measuredWidth, y + c.measuredHeight)
            x += c.measuredWidth
            rowHeight = maxOf(rowHeight, c.measuredHeight)
        }
    }
}

/**
 * A bar to choose a range from [min] to [max] in steps of [step], with [labels] of the values
 * below it; a touch moves the nearer end.
 */
class RangeSeekBar<T : Number>(
    private val min: T,
    private val max: T,
    private val step: T,
    private val labels: Hashtable<T, String>,
    context: Context
) : View(context) {

    fun interface OnRangeSeekBarChangeListener<T> {
        fun onRangeSeekBarValuesChanged(bar: RangeSeekBar<*>, minValue: T, maxValue: T)
    }

    private var selMin = min.toFloat()
    private var selMax = max.toFloat()
    private var listener: OnRangeSeekBarChangeListener<T>? = null
    private var minThumbDraggable = true
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply { textSize = 12f.dpToPx() }
    private val pad = 16f.dpToPx()

    fun setSelectedMinValue(value: T) {
        selMin = value.toFloat()
        invalidate()
    }

    fun setSelectedMaxValue(value: T) {
        selMax = value.toFloat()
        invalidate()
    }

    fun setOnRangeSeekBarChangeListener(listener: OnRangeSeekBarChangeListener<T>) {
        this.listener = listener
    }

    /** With [draggable] unset, a touch moves only the upper end. */
    fun setMinThumbDraggable(draggable: Boolean) {
        minThumbDraggable = draggable
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), (48f.dpToPx()).roundToInt())
    }

    private fun xOf(v: Float): Float = pad + (width - 2 * pad) * (v - min.toFloat()) / (max.toFloat() - min.toFloat())

    @Suppress("UNCHECKED_CAST")
    private fun typed(v: Float): T = when (min) {
        is Int -> v.roundToInt()
        is Long -> v.roundToLong()
        is Double -> v.toDouble()
        else -> v
    } as T

    override fun onDraw(canvas: Canvas) {
        val y = height / 3f
        paint.color = Color.GRAY
        canvas.drawLine(pad, y, width - pad, y, paint)
        paint.color = o.ThemeColors.colorEnabled()
        canvas.drawLine(xOf(selMin), y, xOf(selMax), y, paint)
        canvas.drawCircle(xOf(selMin), y, 8f.dpToPx(), paint)
        canvas.drawCircle(xOf(selMax), y, 8f.dpToPx(), paint)
        for ((v, text) in labels) canvas.drawText(text, xOf(v.toFloat()), height - 4f, paint)
    }

    @Suppress("UNCHECKED_CAST")
    override fun onTouchEvent(event: MotionEvent): Boolean {
        if (width <= 2 * pad) return false
        val raw = min.toFloat() + (event.x - pad) / (width - 2 * pad) * (max.toFloat() - min.toFloat())
        val s = step.toFloat()
        val v = ((raw / s).roundToInt() * s).coerceIn(min.toFloat(), max.toFloat())
        if (minThumbDraggable && kotlin.math.abs(v - selMin) <= kotlin.math.abs(v - selMax)) selMin = minOf(v, selMax) else selMax = maxOf(v, selMin)
        invalidate()
        if (event.action == MotionEvent.ACTION_UP) {
            listener?.onRangeSeekBarValuesChanged(this, typed(selMin), typed(selMax))
        }
        return true
    }
}
