/*
 * Lets the user project a new point from a start point, a distance and an azimuth, and hands the
 * computed point back to the calling screen. A caller opens it through startForResult, which packs
 * a start location into the launching Intent; onCreate reads that location, or falls back to the
 * map center or the tracked location, and fills the coordinates panel. The compute button parses
 * both fields, adds magnetic declination when needed, calls Geodesy.destination and writes the
 * target into a result Intent. The caller then turns that Intent into a record with parseResult.
 * While the screen is started it is registered for orientation updates, which fill the azimuth
 * field when the compass toggle is on.
 */
package app
import o.ResourceUtils

import o.BaseActivity

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import com.dradenia.locus.core.R
import o.LogCategory
import o.LogFormatter
import o.LogLevel
import o.ContentBuilder
import o.CoordinateFormatter2
import o.CoordinatesFormatter
import o.CoordinatesPanel
import o.DisplayFormatter
import o.ErrorLogger
import o.ExtractorFactory
import o.Geodesy
import o.Location2
import o.LocationTracker
import o.MapControl
import o.NumberUtils
import o.AngleUtils
import o.PrefsRegistry
import o.ProfileRecord
import o.SensorOrientation
import o.SensorSource
import o.ToggleImageButton
import o.setVisible

/**
 * The inputs survive recreation through the saved-state Bundle, and the sensor registration is
 * tied to onStart and onStop.
 */
class ProjectionDialog : BaseActivity(), SensorSource {

    private lateinit var sensorToggle: ToggleImageButton

    private lateinit var trueAzimuthHint: ColoredHintView

    private lateinit var coordinatesPanel: CoordinatesPanel

    private lateinit var azimuthInput: EditText

    private lateinit var distanceInput: EditText

    /**
     * Holds the location source code passed by the caller; -1 marks a failed read, and the
     * fallback in onCreate sets 10105 for the map center or 10104 for the tracked location.
     */
    private var sourceType: Int = 0

    private var location: Location2? = null

    private var nameText: CharSequence = ""

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Both extras must be present, and startForResult adds them only when sourceType > 0 and
        // the location is non-null.
        if (intent.hasExtra("EXTRA_LOC_SOURCE") && intent.hasExtra("EXTRA_LOC_OBJECT")) {
            try {
                sourceType = intent.getIntExtra("EXTRA_LOC_SOURCE", -1)
                val location = Location2()
                location.read(intent.getByteArrayExtra("EXTRA_LOC_OBJECT")!!)
                this.location = location
                // A missing name throws here, and the catch resets all three fields, so the
                // location already read is dropped as well.
                nameText = intent.getCharSequenceExtra("EXTRA_LOC_NAME")!!
            } catch (e: Exception) {
                val logger = LogCategory.default
                if (logger.minPriority.priority <= LogLevel.ERROR.priority) {
                    Logger4.e(e, LogFormatter.format(logger, null), "get default location source")
                }
                // These reset values make the fallback check below run.
                sourceType = -1
                location = null
                nameText = ""
            }
        }

        // Runs when no usable start point came in the Intent, or when reading it failed.
        if (sourceType < 0 || null == location) {
            // A boolean resource chooses between the map center and a copy of the tracked
            // location; either way the start point gets no name.
            if (ResourceUtils.getBool(R.bool.param_get_projection_default_screen_center)) {
                sourceType = 10105
                location = MapControl.getCenter()
            } else {
                sourceType = 10104
                location = LocationTracker.currentLocationCopy()
            }
            nameText = ""
        }

        val content = ContentBuilder(this).setLayout(R.layout.project_point_screen)
        setContentView(content.root())
        val dialog = content.dialog()
        dialog?.setTitle(R.string.projection)
        dialog?.setIcon(R.drawable.ic_projection)
        content.getToolbar()?.setDefaultAction { this@ProjectionDialog.finish() }

        ExtractorFactory.ElementExtractor.setWindowFlags(window)
        val contentView = findViewById<View>(R.id.linear_layout_content) as LinearLayout
        this.coordinatesPanel = CoordinatesPanel(this, contentView)

        this.coordinatesPanel.setName(ResourceUtils.getString(R.string.start_point))

        this.distanceInput = contentView.findViewById<View>(R.id.et_distance) as EditText
        this.azimuthInput = contentView.findViewById<View>(R.id.et_azimuth) as EditText

        this.sensorToggle = contentView.findViewById<View>(R.id.toggle_image_button_data_from_sensor) as ToggleImageButton
        this.sensorToggle.setImageResource(R.drawable.ic_compass)

    this.trueAzimuthHint =
    contentView.findViewById<View>(R.id.colored_hint_view_true_azimuth) as ColoredHintView
    // The hint is shown only when the bearing preference is not true north, which is also the case
    // in which the compute button adds declination.
    trueAzimuthHint.setVisible(!PrefsRegistry.sensorsBearingTrue.getValue())

        val panel = content.buttons()
        panel.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.compute)) { v ->
            // getPoint(true) shows what is wrong with the start point
            val coordinates = coordinatesPanel.getPoint(true) ?: return@setButton false

            // only a non-zero distance is accepted
            val distance = DisplayFormatter.parse(distanceInput, DisplayFormatter.distanceUnits())
            { (it != 0.0) }
            if (!NumberUtils.isValid(distance)) {
                return@setButton false
            }

            // Declared as var because the declination may be added to it below.
            var azimuth = DisplayFormatter.parse(azimuthInput, DisplayFormatter.azimuthUnits())
            if (!NumberUtils.isValid(azimuth)) {
                return@setButton false
            }
            // correct the entered azimuth by the declination at the start point
            if (!PrefsRegistry.sensorsBearingTrue.getValue()) {
                // GeomagneticField gives declination in degrees, east positive, so a magnetic
                // azimuth of 90 with a declination of 5 becomes 95.
                azimuth += android.hardware.GeomagneticField(coordinates.latitude.toFloat(), coordinates.longitude.toFloat(),
                        coordinates.altitude.toFloat(), System.currentTimeMillis()).declination.toDouble()
            }

            // Longitude goes first here; a null result shows an error and leaves the dialog open.
            val target = Geodesy.destination(coordinates.longitude, coordinates.latitude, distance, azimuth)
            if (target == null) {
                ErrorLogger.showError()
                return@setButton false
            }

            val resultIntent = Intent()
            // The name is the formatted latitude and longitude joined by a semicolon.
            resultIntent.putExtra("EXTRA_NAME",
                    "${CoordinateFormatter2.formatLatitude(target.latitude)};${CoordinateFormatter2.formatLongitude(target.longitude)}")
            resultIntent.putExtra("EXTRA_LON", target.longitude)
            resultIntent.putExtra("EXTRA_LAT", target.latitude)
            val title = ResourceUtils.getString(R.string.projection)
            val coordinatesText = CoordinatesFormatter.format(target.latitude, target.longitude, false).toString()
            val distanceText = DisplayFormatter.distanceUnits().format(distance)
            // Only the description shows the normalized angle; the target was computed from the
            // raw sum, which can exceed 360 after the declination is added.
            val azimuthText = DisplayFormatter.azimuthUnits().format(AngleUtils.normalize(azimuth, false, true))
            // The description has two lines: the title with the coordinates, then the distance and
            // the azimuth.
            resultIntent.putExtra("EXTRA_DESC", "$title, $coordinatesText\n$distanceText, $azimuthText")
            this@ProjectionDialog.setResult(Activity.RESULT_OK, resultIntent)
            this@ProjectionDialog.finish()
            false
        }
        panel.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.cancel)) {
            this@ProjectionDialog.setResult(Activity.RESULT_CANCELED)
            this@ProjectionDialog.finish()
            false
        }

        // On a fresh start the panel gets the start location, which must be non-null here; both
        // fields are bound with NaN as their value.
        if (savedInstanceState == null) {
            this.coordinatesPanel.createWaypoint(location!!, sourceType, 20060, nameText, false)
            DisplayFormatter.bind(this.distanceInput, java.lang.Double.NaN, DisplayFormatter.distanceUnits(), R.string.projection_distance, 1)
            DisplayFormatter.bind(this.azimuthInput, java.lang.Double.NaN, DisplayFormatter.azimuthUnits(), R.string.azimuth, 1)
        } else {
            // Restores the raw text saved in onSaveInstanceState under the same "distance" and
            // "azimuth" keys.
            coordinatesPanel.restoreState(savedInstanceState)
            distanceInput.setText(savedInstanceState.getString("distance"))
            azimuthInput.setText(savedInstanceState.getString("azimuth"))
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // The panel handles its own request codes first; anything else goes to the base class.
        if (coordinatesPanel.onActivityResult(requestCode, resultCode, data)) {
            return
        }
        super.onActivityResult(requestCode, resultCode, data)
    }

    public override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        coordinatesPanel.saveState(outState)
        outState.putString("distance", distanceInput.text.toString())
        outState.putString("azimuth", azimuthInput.text.toString())
    }

    public override fun onStart() {
        super.onStart()
        // The unregister call in onStop balances this registration, so updates arrive only while
        // the screen is visible.
        SensorOrientation.getInstance().register(this)
    }

    public override fun onStop() {
        super.onStop()
        SensorOrientation.getInstance().unregister(this)
    }

    override fun requirement(): SensorSource.Requirement {
        return SensorSource.Requirement.REQUIRED_SENSOR
    }

    override fun onValue(x: Float) {

    }

    override fun onPairChanged(y: Float, z: Float) {

    }

    /**
     * Each update while the toggle is checked rebinds the field to the sensor's true azimuth,
     * replacing anything typed there.
     */
    override fun onOrientationChanged(x: Float, y: Float, z: Float, trueAzimuth: Float) {
        if (sensorToggle.isChecked) {
            DisplayFormatter.bind(azimuthInput, trueAzimuth.toDouble(), DisplayFormatter.azimuthUnits(), R.string.azimuth, 1)
        }
    }

    companion object {

        /**
         * Without a positive sourceType and a location, no extras are added and the dialog picks
         * its own start point.
         */
        fun startForResult(activity: BaseActivity, requestCode: Int, sourceType: Int, location: Location2?, nameText: CharSequence) {
            val intent = Intent(activity, ProjectionDialog::class.java)
            if (sourceType > 0 && location != null) {
                intent.putExtra("EXTRA_LOC_SOURCE", sourceType)
                intent.putExtra("EXTRA_LOC_OBJECT", location.getAsBytes())
                intent.putExtra("EXTRA_LOC_NAME", nameText)
            }
            activity.startActivityForResult(intent, requestCode)
        }

        fun parseResult(data: Intent?): ProfileRecord? {
            if (null == data) {
                return null
            }
            val name = data.getStringExtra("EXTRA_NAME") ?: ""
            val lat = data.getDoubleExtra("EXTRA_LAT", 0.0)
            val lon = data.getDoubleExtra("EXTRA_LON", 0.0)
            val desc = data.getStringExtra("EXTRA_DESC") ?: ""
            // A value of 0.0, which is also the default for a missing extra, in either coordinate
            // makes this return null after a warning.
            if (lat == 0.0 || lon == 0.0) {
                val logger = LogCategory.default
                if (logger.minPriority.priority <= LogLevel.WARN.priority) {
                    Logger4.w(null, LogFormatter.format(logger, null), "Problem in result - lat: $lat, lon: $lon, name: $name")
                }
                return null
            }
            // The record is created with persist set to false; the description is attached to it
            // as parameter 30.
            val coursePoint = TrackFactory.createTrack(name = name, location = Location2(lat, lon), persist = false)
            // the point's description (parameter 30)
            coursePoint.setParameter(30, desc)
            return coursePoint
        }
    }


}
