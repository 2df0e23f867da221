/*
 * Shows a dialog-styled screen where the user edits a latitude, longitude and optional altitude in
 * a chosen coordinate notation, then returns them to the caller as Intent extras. A spinner lists
 * coordinate systems, and each selection builds a matching CoordinatePanel. Before a panel is
 * swapped out, getCoordinates copies its values into the longitude, latitude and altitude fields,
 * and setCoordinates then writes those fields into the new panel. The chosen system id is saved in
 * AppSettings on stop and restored on the next start. The companion's start and parseResult are
 * the caller-side pair for building the request and reading the reply.
 */
package app
import o.show
import o.AppSettings
import o.StringUtils

import o.BaseActivity

import o.AppContext

import android.app.Activity
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.text.InputType
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.Spinner
import app.CoordinateData.Point
import com.dradenia.locus.core.R
import kotlin.math.abs
import o.LogCategory
import o.AltitudeFiller
import o.ContentBuilder
import o.CoordinateFormatter2
import o.CoordinateProjections
import o.DialogHost
import o.DisplayFormatter
import o.Location2
import o.LocationTracker
import o.MessageHelper
import o.ProfileRecord
import o.ProjectionItem as CoordinateSystem
import o.ResourceHelper
import o.TrackPoint
import o.ViewHelper
import o.setVisible
import o.LogFormatter
import o.LogLevel

/**
 * Activity to edit coordinate data.
 * input:
 * <ul>
 *     <li>"okLabel" - label for button OK</li>
 * </ul>
 * output:
 * <ul>
 *     <li>"name" - complete result of data</li>
 *     <li>"lon" - longitude</li>
 *     <li>"lat" - latitude</li>
 *     <li>"alt" (optionally) - altitude</li>
 * </ul>
 */
class EditCoordinatesActivity : BaseActivity(), DialogHost {

    // main panel
    private lateinit var altitudeEdit: EditText
    /**
     * Reads altitude through openLocationPicker; it is hidden together with its container when the
     * point_editable_z_coordinate flag is false.
     */
    private lateinit var altitudeButton: Button
    private var panelContainer: LinearLayout? = null
    /**
     * Spinner entries, including header rows that are skipped when picking the initial selection.
     */
    private var coordinateSystems: List<CoordinateSystem>? = null
    /**
     * Panel currently shown in panelContainer; null until the first setCoordinates succeeds or
     * when createPanel found no panel.
     */
    private var coordinatePanel: CoordinatePanel? = null

    // helper variables
    private var lastIndex = 0
    /**
     * Working copy of the point, shared across panel swaps, instance-state saves and the OK
     * handler; each reader calls getCoordinates first so these match the visible panel.
     */
    private var longitude: Double = 0.toDouble()
    private var latitude: Double = 0.toDouble()
    private var altitude: Double = 0.toDouble()

    /*-----------------------------------
	 * 		INIT METHODS
	 *-----------------------------------*/

    override fun onCreate(savedInstanceState: Bundle?) {
        // init builder
        super.onCreate(savedInstanceState)
        // Builds a flat base-mode dialog around the layout; its root holds the altitude views, and
        // its dialog and buttons parts may be null and are checked before use.
        val cb = ContentBuilder(this) { val pars = this
            // init basic values
            pars.setMode(ContentBuilder.Mode.BASE)
            pars.setStyle(ContentBuilder.Style.FLAT)
        }.setLayout(R.layout.edit_coordinates_activity)
        setContentView(cb.root())

        // init altitude part
        altitudeEdit = cb.root().findViewById(R.id.edit_text_z)
        // Signed decimal input, so negative altitudes can be typed.
        altitudeEdit.setInputType(InputType.TYPE_CLASS_NUMBER or InputType.TYPE_NUMBER_FLAG_DECIMAL
                or InputType.TYPE_NUMBER_FLAG_SIGNED)
        altitudeButton = cb.root().findViewById(R.id.button_get_altitude)
        altitudeButton.setOnClickListener { openLocationPicker() }
        // Altitude editing is a resource-level switch; when it is off, the same flag also stops
        // getCoordinates from reading the field and stops parseResult from reading "alt".
        if (!ResourceHelper.getBoolean(R.bool.point_editable_z_coordinate)) {
            cb.root().findViewById<View>(R.id.subheader_altitude).setVisible(false)
            cb.root().findViewById<View>(R.id.linear_layout_altitude_container).setVisible(false)
        }

        ViewHelper.keepScreenOn(window)

        // disable cancel on outside touch
        setFinishOnTouchOutside(false)

        // init title
        val db = cb.dialog()
        if (db != null) {
            db.setTitle(R.string.get_location_coordinates)
            db.setIcon(R.drawable.ic_coordinates)
            db.show()
        }

        // init spinner and show panels
        coordinateSystems = CoordinateProjections.INSTANCE.getItems(false)
        val spin = findViewById<Spinner>(R.id.spinner_coordinate_system)
        spin.adapter = CoordinateSystemAdapter(this, coordinateSystems!!)
        spin.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>, view: View?, position: Int, id: Long) {
                // Order matters: the outgoing panel's values are read into the fields first, then
                // lastIndex switches to the new system id, and setCoordinates shows the same point
                // in the new notation.
                getCoordinates()
                // lastIndex holds the system id, not the spinner position; createPanel and the
                // saved setting both expect an id.
                lastIndex = coordinateSystems!![position].id.toInt()
                setCoordinates()
            }

            override fun onNothingSelected(parent: AdapterView<*>) {}
        }
        panelContainer = findViewById(R.id.linear_layout_coordinates)

        // store coordinates
        if (savedInstanceState != null) {
            // Restoring from the saved state takes priority over intent extras, so edits made
            // before recreation are kept.
            longitude = savedInstanceState.getDouble("lon")
            latitude = savedInstanceState.getDouble("lat")
            altitude = savedInstanceState.getDouble("alt")
        } else {
            // When the caller gave no "lon"/"lat", the current tracked location is the default;
            // altitude stays 0.0 unless "alt" was passed and altitude editing is on.
            val loc = LocationTracker.currentLocationCopy()
            longitude = intent.getDoubleExtra("lon", loc.lon)
            latitude = intent.getDoubleExtra("lat", loc.lat)
            if (ResourceHelper.getBoolean(R.bool.point_editable_z_coordinate)) {
                if (intent.hasExtra("alt")) {
                    altitude = intent.getDoubleExtra("alt", 0.0)
                }
            }
        }

        // restore last setting of coordinate value
        lastIndex = AppSettings.getInstance()["KEY_I_GET_COORDINATES_LAST_INDEX", 0]
        // Finds the spinner position whose id matches the saved id while skipping header rows; for
        // example, with entries [header, id 1, id 2] and a saved id of 2, position 2 is selected.
        // If nothing matches, the first non-header position (1 here) is used.
        var indexSet = false
        var indexFirst = -1
        for (cs in coordinateSystems ?: emptyList()) {
            // Once a match is found, the loop skips every later entry, so only the first item with
            // that id is selected.
            if (cs.isHeader || indexSet) {
                continue
            }
            if (indexFirst < 0) {
                indexFirst = coordinateSystems!!.indexOf(cs)
            }
            if (cs.id == lastIndex.toLong()) {
                spin.setSelection(coordinateSystems!!.indexOf(cs))
                indexSet = true
            }
        }
        if (!indexSet) {
            spin.setSelection(indexFirst)
        }
        val dialogButtons = cb.buttons()
        if (dialogButtons != null) {
            // set ok button
            val okLabel = intent.getStringExtra("okLabel")
            // A missing or empty "okLabel" falls back to the R.string.move text.
            val okText = if (okLabel == null || StringUtils.isEmpty(okLabel)) {
                ResourceHelper.getString(R.string.move)
            } else {
                okLabel
            }

            // getCoordinates runs first so the checks and the result use what is on screen, not
            // the values from the last panel swap.
            dialogButtons.setButton(DialogInterface.BUTTON_POSITIVE, okText) { _ ->
                getCoordinates()

                // check coordinates
                if (latitude == 0.0) {
                    MessageHelper.showError(R.string.incorrect_latitude)
                    return@setButton false
                }
                if (longitude == 0.0) {
                    MessageHelper.showError(R.string.incorrect_longitude)
                    return@setButton false
                }
                // A NaN altitude is rejected only when the field has text; an empty field means no
                // altitude is returned.
                if (altitude.isNaN() && !StringUtils.isEmpty(altitudeEdit.text)) {
                    MessageHelper.showError(R.string.incorrect_altitude)
                    return@setButton false
                }

                // put result and finish
                val result = Intent()
                // "name" is a readable "lat, lon" string in the default formatter, for example the
                // formatted latitude, a comma and space, then the formatted longitude.
                result.putExtra("name", CoordinateFormatter2.DEFAULT.formatLatitude(latitude)
                        + ", " + CoordinateFormatter2.DEFAULT.formatLongitude(longitude))
                result.putExtra("lat", latitude)
                result.putExtra("lon", longitude)
                // With text in the altitude field, a parsed altitude of exactly 0.0 is sent as
                // NaN; any other value is sent as it is.
                if (!StringUtils.isEmpty(altitudeEdit.text)) {
                    val zBool = altitude == 0.0
                    val zValue = if (zBool) Double.NaN else altitude
                    result.putExtra("alt", zValue)
                }
                setResult(Activity.RESULT_OK, result)
                finish()
                false
            }

            // set cancel button
            val cancelText = ResourceHelper.getString(R.string.cancel)
            // Cancel returns RESULT_CANCELED with no data, so parseResult gets a null Intent and
            // returns null.
            dialogButtons.setButton(DialogInterface.BUTTON_NEGATIVE, cancelText) { _ ->
                setResult(Activity.RESULT_CANCELED)
                finish()

                false
            }
        }
    }

    /*-----------------------------------
	 * 		OVERRIDDEN METHODS
	 *-----------------------------------*/

    override fun onStop() {
        // Persisting here pairs with the read of the same key in onCreate, so the next opening
        // starts in the last used notation.
        super.onStop()

        // store last value
        AppSettings.getInstance().put("KEY_I_GET_COORDINATES_LAST_INDEX", lastIndex)
    }

    /**
     * Reads the visible panel before saving, because the fields are only refreshed when the panel
     * is swapped or OK is pressed.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        getCoordinates()
        outState.putDouble("lon", longitude)
        outState.putDouble("lat", latitude)
        outState.putDouble("alt", altitude)
    }

    /*-----------------------------------
	 * 		SET/GET COORDINATES
	 *-----------------------------------*/

    private fun setCoordinates() {
        // try to create panel
        try {
            // create new panel
            val panel = createPanel(lastIndex)
            // Replaces the previous panel even when createPanel returns null; in that case the old
            // views stay in the container and the method returns early.
            coordinatePanel = panel
            if (coordinatePanel == null) {
                val logger = LogCategory.default
                if (logger.minPriority.priority <= LogLevel.ERROR.priority) {
                    Logger4.e(null, LogFormatter.format(logger, null), "setCoordinates(), coordinate panel not defined")
                }
                return

            }
            // The altitude field shares the panel's focus listener, the same listener that the
            // panel's own fields receive.
            this.altitudeEdit.onFocusChangeListener = panel!!.focusListener

            // get count of view before panel is added
            // this request should be called before panel is added to container.
            val panelRequestFocus = panelContainer!!.childCount == 0
            ViewGroupHelper.removeChildren(panelContainer, false)

            // add panel to container
            val lpPanel = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            // A new view is inflated for each swap; panels are not reused.
            panelContainer!!.addView(coordinatePanel!!.createView(this), lpPanel)

            // set values to panel
            coordinatePanel!!.setValues(longitude, latitude, panelRequestFocus)
            // A NaN altitude is shown as 0.0 so the field always gets a number.
            altitudeEdit.setValue(
                    if (altitude.isNaN()) 0.0 else altitude,
                    DisplayFormatter.getFormatter())
            panelContainer!!.requestLayout()
        } catch (e: Exception) {
            val logger = LogCategory.default
            if (logger.minPriority.priority <= LogLevel.ERROR.priority) {
                Logger4.e(e, LogFormatter.format(logger, null), "setCoordinates()")
            }

        }

    }

    /**
     * Get last coordinates (from shown view) to field longitude and latitude.
     */
    private fun getCoordinates() {
        // Exceptions from the panel or from parsing the altitude are logged with the current
        // system id and swallowed, so the fields keep their earlier values.
        try {
            // check panel if we have something we can work with
            if (coordinatePanel == null) {
                val logger = LogCategory.default
                if (logger.minPriority.priority <= LogLevel.WARN.priority) {
                    Logger4.w(null, LogFormatter.format(logger, null), "getCoordinates(), coordinate panel not ready")
                }
            }

            // get values from panel
            val pt = coordinatePanel!!.values
            longitude = pt.lon
            latitude = pt.lat

            // altitude
            if (ResourceHelper.getBoolean(R.bool.point_editable_z_coordinate)) {
                // The field is parsed with the display formatter, the same one setCoordinates and
                // openLocationPicker use to write it.
                altitude = altitudeEdit.parse(DisplayFormatter.getFormatter())
            }

        } catch (e: Exception) {
            val logger = LogCategory.default
            if (logger.minPriority.priority <= LogLevel.ERROR.priority) {
                Logger4.e(e, LogFormatter.format(logger, null), "getCoordinates(), last: $lastIndex")
            }
        }
    }

    /**
     * Create coordinate panel for requested index.
     *
     * @param cooSystemId coordinate system ID
     */
    private fun createPanel(cooSystemId: Int): CoordinatePanel? {
        // Ids 1 to 8 and 500 to 503 map to built-in panels; any other id must resolve through
        // CoordinateProjections to a CustomProjection, which is wrapped in a SystemPanel, and
        // otherwise the result is null.
        return when (cooSystemId) {
            1 -> CoordinatePanelFormat1()
            2 -> CoordinatePanelFormat2()
            3 -> CoordinatePanelFormat3()
            4 -> CoordinatePanelFormat4()
            5 -> CoordinatePanelFormat5()
            6 -> CoordinatePanelFormat6()
            7 -> CoordinatePanelFormat7()
            8 -> CoordinatePanelFormat8()
            500 -> CoordinatePanelFormat500()
            501 -> CoordinatePanelFormat501()
            502 -> FormatWgs3Panel()
            503 -> CoordinatePanelFormat503()
            else -> {
                // obtain system projection itself
                val sys = CoordinateProjections.getSystem(cooSystemId)
                if (sys == null) {
                    val logger = LogCategory.default
                    if (logger.minPriority.priority <= LogLevel.ERROR.priority) {
                        Logger4.e(null, LogFormatter.format(logger, null),
                                "getSystemPanel($cooSystemId), cannot obtain cooSystem")
                    }
                    return null
                }
                if (sys !is CoordinateProjections.CustomProjection) {
                    val logger = LogCategory.default
                    if (logger.minPriority.priority <= LogLevel.ERROR.priority) {
                        Logger4.e(null, LogFormatter.format(logger, null),
                                "getSystemPanel($cooSystemId), incorrect system:$sys")
                    }
                    return null
                }
                SystemPanel(sys)
            }
        }
    }

    /**
     * Sends the current on-screen point to AltitudeFiller as a single TrackPoint; the callback
     * reads the altitude back from that same object.
     */
    private fun openLocationPicker() {
        // prepare location
        getCoordinates()
        val loc = TrackPoint(latitude, longitude)

        // open picker
        AltitudeFiller.fill(this, "edit_coordinates_activity", listOf(loc),
                object : AltitudeFiller.Callback() {

                    override fun write(finished: Boolean) {
                        // On a finished write, the altitude set on loc is copied into the field
                        // and the edit box; an unfinished write only dismisses the progress
                        // message.
                        if (finished) {
                            // update view
                            altitude = loc.altitude
                            altitudeEdit.setValue(altitude, DisplayFormatter.getFormatter())
                        } else {
                            // dismiss current progress
                            MessageHelper.dismiss()
                        }
                    }

                    // Dismisses the progress message and returns true.
                    fun onBack(): Boolean {
                        // dismiss current progress
                        MessageHelper.dismiss()
                        return true
                    }
                })
    }

    /*-------------------------------------------------
	 * 		INDIVIDUAL PANELS
	 *-------------------------------------------------*/

    /**
     * Panel for WGS84 coordinates in degrees, minutes and seconds.
     */
    class FormatWgs3Panel : CoordinatePanel() {

        private lateinit var nsSpinner: Spinner
        private lateinit var ewSpinner: Spinner

        private lateinit var latDegrees: EditText
        private lateinit var latMinutes: EditText
        private lateinit var latSeconds: EditText

        private lateinit var lonDegrees: EditText
        private lateinit var lonMinutes: EditText
        private lateinit var lonSeconds: EditText

        /**
         * Each text field gets the base panel's focusListener, the same listener the activity puts
         * on the altitude field.
         */
        override fun createView(context: Context): View {
            val row = View.inflate(context, R.layout.edit_coordinates_format_wgs3, null)

            // find views
            this.nsSpinner = row.findViewById(R.id.spinner_n_s)
            this.ewSpinner = row.findViewById(R.id.spinner_e_w)

            // LAT
            this.latDegrees = row.findViewById(R.id.edit_text_lat_01)
            latDegrees.onFocusChangeListener = focusListener
            this.latMinutes = row.findViewById(R.id.edit_text_lat_02)
            latMinutes.onFocusChangeListener = focusListener
            this.latSeconds = row.findViewById(R.id.edit_text_lat_03)
            latSeconds.onFocusChangeListener = focusListener

            // LON
            this.lonDegrees = row.findViewById(R.id.edit_text_lon_01)
            lonDegrees.onFocusChangeListener = focusListener
            this.lonMinutes = row.findViewById(R.id.edit_text_lon_02)
            lonMinutes.onFocusChangeListener = focusListener
            this.lonSeconds = row.findViewById(R.id.edit_text_lon_03)
            lonSeconds.onFocusChangeListener = focusListener

            return row
        }

        /**
         * A value of exactly zero selects N or E, because the tests are >= 0.
         */
        override fun setValuesToViews(lon: Double, lat: Double, requestFocus: Boolean) {
            // spinners
            selectItem(nsSpinner, arrayOf<CharSequence>("N", "S"), if (lat >= 0) 0 else 1)
            selectItem(ewSpinner, arrayOf<CharSequence>("E", "W"), if (lon >= 0) 0 else 1)

            // set values
            val lat0 = abs(lat)
            setFormattedText(latDegrees, DisplayFormatter.format(Math.floor(lat0), 2, 0),
                    InputType.TYPE_CLASS_TEXT or InputType.TYPE_CLASS_NUMBER)
            val lat1 = Math.floor((lat0 - Math.floor(lat0)) * 60)
            setFormattedText(latMinutes, DisplayFormatter.format(lat1, 2, 0),
                    InputType.TYPE_CLASS_TEXT or InputType.TYPE_CLASS_NUMBER)
            val lat2 = ((lat0 - Math.floor(lat0)) * 60 - lat1) * 60
            setFormattedText(latSeconds, DisplayFormatter.format(lat2, 2, 3), 1)

            val lon0 = abs(lon)
            setFormattedText(lonDegrees, DisplayFormatter.format(Math.floor(lon0), 3, 0),
                    InputType.TYPE_CLASS_TEXT or InputType.TYPE_CLASS_NUMBER)
            val lon1 = Math.floor((lon0 - Math.floor(lon0)) * 60)
            setFormattedText(lonMinutes, DisplayFormatter.format(lon1, 2, 0),
                    InputType.TYPE_CLASS_TEXT or InputType.TYPE_CLASS_NUMBER)
            val lon2 = ((lon0 - Math.floor(lon0)) * 60 - lon1) * 60
            setFormattedText(lonSeconds, DisplayFormatter.format(lon2, 2, 3), 1)

            if (requestFocus) {
                FocusHelper.requestFocus(latDegrees)
            }
        }

        /**
         * Builds strings such as "E 14 25 30.000" from the spinner text and the three fields, then
         * lets CoordinateFormatter2.DEFAULT parse them; a parse failure propagates to
         * getCoordinates, which logs it.
         */
        override fun getValuesFromViews(): Point {
            val pt = Point()
            val formatter = CoordinateFormatter2.DEFAULT

            val sLon = StringBuilder()
            sLon.append(selectedText(ewSpinner))
            sLon.append(' ')
            sLon.append(lonDegrees.text)
            sLon.append(' ')
            sLon.append(lonMinutes.text)
            sLon.append(' ')
            sLon.append(lonSeconds.text)
            pt.lon = formatter.parse(sLon.toString())

            val sLat = StringBuilder()
            sLat.append(selectedText(nsSpinner))
            sLat.append(' ')
            sLat.append(latDegrees.text)
            sLat.append(' ')
            sLat.append(latMinutes.text)
            sLat.append(' ')
            sLat.append(latSeconds.text)
            pt.lat = formatter.parse(sLat.toString())

            return pt
        }
    }

    companion object {

        /**
         * Start current activity with defined setting.
         *
         * @param activity calling activity
         * @param requestCode request code for result
         * @param okLabel label of OK button (required)
         * @param location location to set
         */
        fun start(activity: Activity, requestCode: Int, okLabel: String,
                  location: Location2?) {
            // Caller-side entry point: the "lon", "lat" and "alt" extras written here are the ones
            // onCreate reads when there is no saved state.
            val intent = Intent(activity, EditCoordinatesActivity::class.java)
            intent.putExtra("okLabel", okLabel)
            // Without a location, onCreate falls back to the tracked current location; "alt" is
            // added only when the location reports an altitude.
            if (location != null) {
                // add coordinate
                intent.putExtra("lon", location.lon)
                intent.putExtra("lat", location.lat)

                // add altitude (optionally)
                if (location.hasAltitude()) {
                    intent.putExtra("alt", location.altitude)
                }
            }// everything ready
            activity.startActivityForResult(intent, requestCode)
        }

        /**
         * Parse result of [EditCoordinatesActivity] class.
         *
         * @param data activity result
         * @return parsed profile
         */
        fun parseResult(data: Intent?): ProfileRecord? {
            // check availability of data
            if (data == null) {
                return null
            }
            val name = data.getStringExtra("name") ?: ""
            val lat = data.getDoubleExtra("lat", 0.0)
            val lon = data.getDoubleExtra("lon", 0.0)
            var alt: Double? = null
            // "alt" is read only when it is present and altitude editing is on; if it was sent as
            // NaN, it is still assigned to the location as NaN.
            if (data.hasExtra("alt") && ResourceHelper.getBoolean(R.bool.point_editable_z_coordinate)) {
                alt = data.getDoubleExtra("alt", Double.NaN)
            }

            // prepare result
            if (lat != 0.0 && lon != 0.0) {
                val l = Location2(lat, lon)
                if (alt != null) {
                    l.altitude = alt
                }
                return TrackFactory.createTrack(name = name, location = l, persist = false)
            } else {
                val logger = LogCategory.default
                if (logger.minPriority.priority <= LogLevel.WARN.priority) {
                    Logger4.w(null, LogFormatter.format(logger, null),
                            "Problem in result - lat: $lat, lon: $lon, alt: $alt, name: $name")
                }
            }
            return null
        }

    }
}
