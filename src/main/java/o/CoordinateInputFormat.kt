/*
 * Edits a location as projected coordinates, using two numeric fields plus zone and N/S spinners
 * built by createView. setLocation projects a latitude and longitude into the zone's system and
 * fills all four widgets. getLocation reads the widgets back and converts the projected pair into
 * a point. createView must run first, because the widget fields are lateinit and are assigned only
 * there.
 */
package o

import android.content.Context
import android.view.View
import android.widget.EditText
import android.widget.Spinner
import com.dradenia.locus.core.R
import o.Coordinates.Point
import java.util.ArrayList

/**
 * Input of projected coordinates with zone and N/S hemisphere.
 */
class CoordinateInputFormat : CoordinateFormat() {

    /**
     * Used by both setNumber and parse, so numbers that are written and numbers that are read back
     * pass through the same digit limits.
     */
    private val digitsFilter = DigitsFilter()

    private lateinit var xEdit: EditText
    private lateinit var yEdit: EditText
    private lateinit var zoneSpinner: Spinner
    private lateinit var hemisphereSpinner: Spinner


    init {
        digitsFilter.setMinDigits(0)
        digitsFilter.setMaxDigits(3)
    }

    override fun createView(context: Context): View {
        // inflate visual
        val ret = View.inflate(context, R.layout.edit_coordinates_format_type_02, null)

        // get info about grid
        xEdit = ret.findViewById<EditText>(R.id.edit_text_x).apply {
            onFocusChangeListener = focusListener()
            ret.findViewById<View>(R.id.text_view_label_units_1).initLabel()
        }
        yEdit = ret.findViewById<EditText>(R.id.edit_text_y).apply {
            onFocusChangeListener = focusListener()
            ret.findViewById<View>(R.id.text_view_label_units_2).initLabel()
        }
        zoneSpinner = ret.findViewById(R.id.spinner_zone)
        hemisphereSpinner = ret.findViewById(R.id.spinner_n_s)
        return ret
    }

    /**
     * The zone comes from longitude alone. toProjected converts the point in place, so afterwards
     * lat holds the value shown in x and lon the value shown in y.
     */
    override fun setLocation(lat: Double, lon: Double, notifyListener: Boolean) {
        val zone = Strings.zoneOf(lon)
        val point = Point(lat, lon)
        val systems = AppContext.coordinateSystems()
        val definition = Strings.baseDefinition()
        val zoneLabel = ZoneLabels.zoneLabel(zone)
        ZoneLabels.toProjected(systems.get(definition, zoneLabel), point)

        // negative values are shifted by 1e7
        var latAdj: Double = point.lon
        // Example: a projected lon of -250000.0 becomes 9750000.0, so the y field never shows a
        // negative value.
        if (latAdj < 0) {
            latAdj += 1.0E7
        }
        val value = point.lat
        val scale = 2
        val minDecimals = 3
        // The text is set first, then setNumber stores the numeric value through digitsFilter.
        updateText(xEdit, LabelFormatter.format(value, scale, minDecimals), 1)
        updateText(yEdit, LabelFormatter.format(latAdj, scale, minDecimals), 1)
        xEdit.setNumber(point.lat, digitsFilter)
        yEdit.setNumber(latAdj, digitsFilter)

        val list = ArrayList<CharSequence>()
        // Builds labels for zones 1 to 60, so zone z sits at index z - 1; for example, zone 33 is
        // at index 32.
        for (i in 1..60) {
            list.add(LabelFormatter.formatInt(i, scale, 0))
        }

        setSpinnerValues(zoneSpinner, list.toTypedArray(), zone - 1)

        // set N/S
        setSpinnerValues(hemisphereSpinner, arrayOf<CharSequence>("N", "S"), if (point.lon >= 0.0) 0 else 1)

        // resolve listener
        if (notifyListener) {
            ElementPath.refresh(xEdit)
        }
    }

    /**
     * Reverses setLocation: the fields are parsed into a point, then fromProjected converts it in
     * place using the system for the selected zone and hemisphere.
     */
    override fun getLocation(): Point {
        val lat = xEdit.parse(digitsFilter)
        val lon = yEdit.parse(digitsFilter)
        val point = Point(lat, lon)

        // get current values
        val zone = IntParser.parse(selectedValue(zoneSpinner))
        val systems = AppContext.coordinateSystems()
        val definition = Strings.baseDefinition()
        // Unlike in setLocation, this label also carries the hemisphere, which is true when the
        // spinner shows S.
        val zoneLabel = ZoneLabels.hemisphereZoneLabel(zone, selectedValue(hemisphereSpinner) == "S")
        ZoneLabels.fromProjected(systems.get(definition, zoneLabel), point)

        // return point
        return point
    }

}
