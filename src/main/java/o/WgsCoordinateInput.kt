/*
 * Edits a WGS84 point as two hemisphere spinners plus two absolute-value text fields. createView
 * must run first, because it binds the lateinit views that setCoordinates and getCoordinates use.
 * setCoordinates splits each signed value into a hemisphere index and a magnitude, and
 * getCoordinates joins the spinner's selected text with the field text into one string for
 * CoordinateFormatter to parse.
 */
package o

import android.content.Context
import android.view.View
import android.widget.EditText
import android.widget.Spinner
import com.dradenia.locus.core.R

/**
 * Implementation for WGS84 coordinates input
 * as hemisphere and absolute value.
 */
class WgsCoordinateInput : CoordinateInput() {

    private lateinit var nsSpinner: Spinner
    private lateinit var ewSpinner: Spinner
    private lateinit var latEditText: EditText
    private lateinit var lonEditText: EditText

    override fun createView(context: Context): View {
        val res = View.inflate(context, R.layout.edit_coordinates_format_wgs1, null)

        // initialize spinner for north-south selection
        nsSpinner = res.findViewById<View>(R.id.spinner_n_s) as Spinner

        // initialize spinner for east-west selection
        ewSpinner =res.findViewById<View>(R.id.spinner_e_w) as Spinner

        // initialize EditText for latitude definition
        latEditText = res.findViewById(R.id.edit_text_lat_01)
        latEditText.onFocusChangeListener = createFocusListener()

        // initialize EditText for longitude definition
        lonEditText = res.findViewById(R.id.edit_text_lon_01)
        lonEditText.onFocusChangeListener = createFocusListener()

        return res
    }

    override fun setCoordinates(lon: Double, lat: Double, isFirstTime: Boolean) {
        // Zero counts as north or east, so lat 0 selects index 0. A latitude of -12.5 selects "S",
        // and the field gets 12.5.
        selectSpinnerValue(nsSpinner, arrayOf("N", "S"), if (lat >= 0) 0 else 1)
        selectSpinnerValue(ewSpinner, arrayOf("E", "W"), if (lon >= 0) 0 else 1)

        val latAbs = Math.abs(lat)
        val lonAbs = Math.abs(lon)

        // The fields receive only magnitudes, because the sign is carried entirely by the
        // spinners.
        setEditText(latEditText, LabelFormatter.format(latAbs, 2, 6), 1)
        setEditText(lonEditText, LabelFormatter.format(lonAbs, 3, 6), 1)

        // Focus and selection happen only on the first fill, so later updates do not steal focus.
        if (isFirstTime) {
            FocusHelper.focusAndSelect(latEditText)
        }
    }

    override fun getCoordinates(): GeoCoordinates.LatLon {
        val res = GeoCoordinates.LatLon()
        // The longitude string is the spinner's selected text, a space, then the typed text. For
        // example, the text "W" and the field 12.5 give "W 12.5". The hemisphere part carries the
        // direction that the field alone lacks.
        res.longitude = CoordinateFormatter.parseCoordinate(
                "${selectedText(ewSpinner)} ${lonEditText.text}")
        res.latitude = CoordinateFormatter.parseCoordinate(
                "${selectedText(nsSpinner)} ${latEditText.text}")
        return res
    }
}
