package app

import android.content.Context
import android.text.InputType
import android.view.View
import android.widget.ArrayAdapter
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.Spinner
import app.CoordinateData.Point
import o.CoordinateFormatter2
import o.CoordinateProjections
import o.IrishGridConverter
import o.MaidenheadCodec
import o.MgrsCodec

/**
 * Coordinates as the coordinates editor ([EditCoordinatesActivity]) passes them between its
 * panels: WGS84 longitude and latitude in degrees.
 */
class CoordinateData {
    class Point {
        var lon = 0.0
        var lat = 0.0
    }
}

/**
 * A panel of the coordinates editor that shows WGS84 coordinates in one coordinate system and
 * reads them back from what the user typed.
 */
abstract class CoordinatePanel {

    /** Focused fields select their text, so a typed value replaces it. */
    val focusListener = View.OnFocusChangeListener { v, hasFocus ->
        if (hasFocus && v is EditText) {
            v.selectAll()
        }
    }

    abstract fun createView(context: Context): View

    abstract fun setValuesToViews(lon: Double, lat: Double, requestFocus: Boolean)

    /** The coordinates typed in; throws when the text is no valid coordinate. */
    abstract fun getValuesFromViews(): Point

    fun setValues(lon: Double, lat: Double, requestFocus: Boolean) = setValuesToViews(lon, lat, requestFocus)

    val values: Point
        get() = getValuesFromViews()

    /** Fills [spinner] with [items] and selects the item [index]. */
    protected fun selectItem(spinner: Spinner, items: Array<CharSequence>, index: Int) {
        spinner.adapter = ArrayAdapter(spinner.context, android.R.layout.simple_spinner_item, items)
        spinner.setSelection(index)
    }

    protected fun selectedText(spinner: Spinner): String = spinner.selectedItem?.toString() ?: ""

    protected fun setFormattedText(edit: EditText, text: CharSequence, inputType: Int) {
        edit.inputType = inputType
        edit.setText(text)
    }
}

/**
 * WGS84 latitude and longitude, each in its own field, written in the degree format [format]
 * (500: x.x°, 501: x° x.x', 503: +/- x.x).
 */
open class DegreesPanel(private val format: Int) : CoordinatePanel() {

    private lateinit var latText: EditText
    private lateinit var lonText: EditText

    override fun createView(context: Context): View {
        val panel = LinearLayout(context)
        panel.orientation = LinearLayout.VERTICAL
        latText = EditText(context)
        lonText = EditText(context)
        for (edit in listOf(latText, lonText)) {
            edit.onFocusChangeListener = focusListener
            panel.addView(edit)
        }
        return panel
    }

    override fun setValuesToViews(lon: Double, lat: Double, requestFocus: Boolean) {
        setFormattedText(latText, CoordinateFormatter2.formatLatitude(lat, format), InputType.TYPE_CLASS_TEXT)
        setFormattedText(lonText, CoordinateFormatter2.formatLongitude(lon, format), InputType.TYPE_CLASS_TEXT)
        if (requestFocus) {
            FocusHelper.requestFocus(latText)
        }
    }

    override fun getValuesFromViews(): Point {
        val pt = Point()
        pt.lat = CoordinateFormatter2.parse(latText.text.toString())
        pt.lon = CoordinateFormatter2.parse(lonText.text.toString())
        return pt
    }
}

/**
 * Coordinates written as one text in the coordinate system [code] of [CoordinateProjections]
 * (a grid reference or a code); read back by the system's parser where the program has one.
 */
open class GridPanel(private val code: Int) : CoordinatePanel() {

    private lateinit var text: EditText

    override fun createView(context: Context): View {
        text = EditText(context)
        text.onFocusChangeListener = focusListener
        return text
    }

    protected open fun format(lon: Double, lat: Double): CharSequence =
        CoordinateProjections.getProjection(code).format(lon, lat, false)

    override fun setValuesToViews(lon: Double, lat: Double, requestFocus: Boolean) {
        setFormattedText(text, format(lon, lat), InputType.TYPE_CLASS_TEXT)
        if (requestFocus) {
            FocusHelper.requestFocus(text)
        }
    }

    override fun getValuesFromViews(): Point {
        val value = text.text.toString()
        val pt = Point()
        when (code) {
            2 -> MgrsCodec.parse(value).also { pt.lon = it.lon; pt.lat = it.lat }
            5 -> IrishGridConverter.parse(value).also { pt.lon = it.x; pt.lat = it.y }
            6 -> MaidenheadCodec.parse(value).also { pt.lon = it.lon; pt.lat = it.lat }
            else -> throw UnsupportedOperationException("no parser for coordinate system $code")
        }
        return pt
    }
}

class CoordinatePanelFormat1 : GridPanel(1)
class CoordinatePanelFormat2 : GridPanel(2)
class CoordinatePanelFormat3 : GridPanel(3)
class CoordinatePanelFormat4 : GridPanel(4)
class CoordinatePanelFormat5 : GridPanel(5)
class CoordinatePanelFormat6 : GridPanel(6)
class CoordinatePanelFormat7 : GridPanel(7)
class CoordinatePanelFormat8 : GridPanel(8)
class CoordinatePanelFormat500 : DegreesPanel(500)
class CoordinatePanelFormat501 : DegreesPanel(501)
class CoordinatePanelFormat503 : DegreesPanel(503)

/**
 * A projected coordinate system [system] of [CoordinateProjections] (a custom one, by its EPSG
 * code), written as its formatted text.
 */
class SystemPanel(private val system: CoordinateProjections.Projection) : GridPanel(-1) {
    override fun format(lon: Double, lat: Double): CharSequence = system.format(lon, lat, false)
}

/** Focus of input fields. */
object FocusHelper {
    fun requestFocus(view: View) {
        view.requestFocus()
    }
}
