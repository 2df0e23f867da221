package o

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.ViewStub
import android.widget.EditText
import android.widget.ImageButton
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.dradenia.locus.core.R
import java.io.InvalidObjectException
import app.Logger4

/**
 * Shows one editable location either as a compact base panel (search-only mode) or as inflated
 * latitude/longitude fields (advanced mode). The mode is fixed at construction. It tracks the
 * point as first set (originalLocation) and the point that edits or picker results change
 * (newLocation).
 */
class CoordinatesPanel {
    private val textViewLabel: SubheaderView
    private var locSource: Int = 0
    private var requestCode: Int = 0
    private var name: CharSequence = ""
    private var originalLocation: TrackPoint? = null

    // values from callbacks
    private var secondaryText: CharSequence = ""
    private var isIconVisible = true
    private var primaryText: CharSequence = ""
    private var isHintVisible = true
    private var autoSelectLocSource = true
    private var isSourceLabelVisible = false
    private var extraFlag = false

    // main activity
    private val activity: BaseActivity

    // fragment is used as interface to show pickers
    private val fragment: Fragment?
    private var newLocation: TrackPoint? = null

    // listener
    private var pointListener: ((TrackPoint) -> Unit)? = null

    // advanced view layouts
    private var advancedLayout: RelativeLayout? = null

    // state of editable point
    private var locState: EditMode = EditMode.ALLOW

    // suffix of keys in saved state
    private val mInstanceId = 1
    private val basePanel: CoordinatePanelView
    private val isOnlySearchEnabled: Boolean
    private val hintView: ColoredHintView

    // is editable view changed?
    private var isEdited: Boolean = false

    // advanced layout objects
    private var et_latitude: EditText? = null
    private var et_longitude: EditText? = null
    private var latitudeText: String? = null
    private var longitudeText: String? = null
    private var button_centerMap: ImageButton? = null
    private var button_innerMyLocation: ImageButton? = null

    enum class EditMode {
        ALLOW, NOT_NOTIFY, NOT_SILENT
    }

    // current view states
    private lateinit var panelLayout: RelativeLayout

    /**
     * The panel view is searched in this order: the passed view itself, then a descendant with the
     * coordinates id, then the passed view if it is a RelativeLayout. Anything else throws
     * InvalidObjectException.
     */
    constructor(setting: BaseActivity, fragment: Fragment? = null, panel: View, isOnlySearchEnabled: Boolean = true) {
        this.activity = setting
        this.fragment = fragment
        this.isOnlySearchEnabled = isOnlySearchEnabled
        // master layout
        this.panelLayout = when {
            panel.id == R.id.relative_layout_coordinates_view -> panel as RelativeLayout
            panel.findViewById<View>(R.id.relative_layout_coordinates_view) != null ->
                panel.findViewById<View>(R.id.relative_layout_coordinates_view) as RelativeLayout
            panel !is RelativeLayout -> throw InvalidObjectException("No coordinate panel view found")
            else -> panel
        }
        // text label
        this.textViewLabel =
            this.panelLayout.findViewById(R.id.subheader_simple_label_coordinates)
        // base panel
        this.basePanel = this.panelLayout.findViewById(R.id.coordinate_base_panel)
        this.basePanel.setIconColor(ColorFetcher.getIconColor())
        // hint view
        this.hintView =
            this.panelLayout.findViewById(R.id.colored_hint_view_coords)

        // Only one of the two layouts is ever set up, so members of the other mode stay null. The
        // mode checks below guard every `!!` on them.
        if (isOnlySearchEnabled) {
            // populate base panel
            this.setupBasePanel()
        } else {
            // hide base layout
            basePanel.hide()
            // inflate advanced layout and enable interaction
            val viewStub = this.panelLayout.findViewById<ViewStub>(R.id.view_stub_coordinate_view_adv)
            // A ViewStub can be inflated only once, which is why this runs only from the
            // constructor.
            this.advancedLayout = viewStub.inflate() as RelativeLayout
            // The edit texts must exist before the seeding updatePoint call below, because
            // updateViews dereferences them in advanced mode.
            this.setupEditTexts()
        }
        // setup initial point
        this.updatePoint(AppContext2.getCurrent().getLastPoint(), 10105, 10100)
    }

    constructor(activity: BaseActivity, fragment: Fragment?, panel: View) : this(
        activity,
        fragment,
        panel,
        true
    )

    /**
     * Constructor for dialog, where no fragment is available
     */
    constructor(activity: AppActivity, layout: View) : this(
        activity,
        null,
        layout,
        true
    )

    /**
     * Set name of the panel
     *
     * @param primaryText text
     */
    fun setName(primaryText: CharSequence) {
        // Stored as well as shown, because openPicker sends it with the address request.
        this.name = primaryText
        textViewLabel.setText(primaryText)
    }

    /**
     * Set secondary text
     *
     * @param secondaryText text
     */
    fun setSecondaryText(secondaryText: CharSequence) {
        this.secondaryText = secondaryText
    }

    /**
     * Pokud je nastaveno true, zobrazuje se ikona aktivniho zdroje pozice
     *
     * @param showIcon zobrazovat ikonu aktualniho nastaveni
     */
    fun setShowIcon(showIcon: Boolean) {
        this.isIconVisible = showIcon
    }

    /**
     * Get currently displayed text name
     *
     * @return currently shown text
     */
    fun getPrimaryText(): CharSequence {
        return this.primaryText
    }

    /**
     * Set hint flag passed to the address request
     *
     * @param showHint
     */
    fun setShowHint(showHint: Boolean) {
        this.isHintVisible = showHint
    }

    /**
     * Set extra flag passed to the address request
     * @param extraFlag
     */
    fun setExtraFlag(extraFlag: Boolean) {
        this.extraFlag = extraFlag
    }

    /**
     * Nastaveni zda ma nastavena automaticky vybrat zdroj pozice.
     * Je dulezite, pokud z jiz nastaveneho objektu chceme zrekonstruovat
     * puvodni zdroj.
     *
     *
     * @param enabled pokud true, vybere se nejake platne lokalizacni zarizeni
     */
    fun setAutoLocate(enabled: Boolean) {
        this.autoSelectLocSource = enabled
    }

    /**
     * Set visibility of source label
     * @param enabled true to make it visible
     */
    fun setSourceLabelEnabled(enabled: Boolean) {
        this.isSourceLabelVisible = enabled
    }

    /**
     * Get states of panel
     * @return states value
     */
    fun getMode(): EditMode {
        return locState
    }

    /**
     * Set behaviour of editable point
     * @param editable how will behaviour to next user interaction
     */
    fun setMode(editable: EditMode) {
        // save states
        this.locState = editable
        // update edit parts in advanced view
        if (!isOnlySearchEnabled) {
            // The fields accept typing only in ALLOW. NOT_NOTIFY and NOT_SILENT both lock them.
            et_latitude?.setEnabled(editable === EditMode.ALLOW)
            et_longitude?.setEnabled(editable === EditMode.ALLOW)
        }
        // update objects based on edit mode
        this.updateMode()
    }

    /**
     * Set listener for defining to whom send changes
     * @param listener send changes to this listener
     */
    fun setPointListener(listener: ((TrackPoint) -> Unit)?) {
        this.pointListener = listener
    }

    /**
     * Nastaveni viditelnosti celeho view
     *
     *
     * @param visibility nastaveni viditelnosti
     */
    fun setVisibility(visibility: Int) {
        this.panelLayout.visibility = visibility
    }

    /**
     * Animate whole panel with shake effect.
     */
    fun animatePanel() {
        this.panelLayout.startAnimation(Animations.shake())
    }

    /**
     * Set visibility of label
     *
     *
     * @param visibility nastaveni viditelnosti
     */
    fun setLabelVisibility(visibility: Int) {
        textViewLabel.setVisibility(visibility)
    }

    /**
     * Method opens view for choosing new picking source for location.
     */
    fun openNewPicker() {
        this.openPicker(0)
    }

    /**
     * Open address picker with defined action.
     */
    fun showPicker(action: Int) {
        this.openPicker(action)
    }

    /**
     * Set new TrackPoint for this view
     */
    fun setPoint(latitude: TrackPoint?, infoState: Int, fixFlag: Int) {
        this.updatePoint(latitude, infoState, fixFlag)
    }

    /**
     * Get TrackPoint represented by this view
     * @param changeMarkPosition show error messages for invalid input
     * @return point, null if not available or invalid
     */
    fun getPoint(changeMarkPosition: Boolean): TrackPoint? {
        // refresh point from GPS if needed
        this.refreshFromLocation()
        // If nothing has been edited, a copy of the original point is returned, so callers cannot
        // alter the panel's state through it. The result is null when no point was ever set.
        if (!this.isEdited) {
            val original = this.originalLocation
            return if (original != null) {
                TrackPoint(original!!)
            } else null
        }
        if (this.isOnlySearchEnabled) {
            // Search-only edits arrive only through the picker, so this returns the stored object
            // itself, not a copy.
            return this.newLocation
        }
        // read entered values
        val y = StringUtils.parseDouble(et_latitude)
        val x = StringUtils.parseDouble(et_longitude)

        // Only coordinates that DistanceChecker.nearestRoutePointIndex accepts are written into
        // newLocation and returned as a copy.
        if (DistanceChecker.nearestRoutePointIndex(x, y, true)) {
            // update values in local point
            this.newLocation!!.latitude = y
            this.newLocation!!.longitude = x
            return TrackPoint(this.newLocation!!)
        }
        // invalid coordinates
        if (changeMarkPosition && y == 0.0) {
            Notifier.Toasts.show(R.string.incorrect_latitude)
            et_latitude!!.startAnimation(Animations.shake())
            return null
        }
        if (changeMarkPosition && x == 0.0) {
            Notifier.Toasts.show(R.string.incorrect_longitude)
            et_longitude!!.startAnimation(Animations.shake())
            return null
        }
        if (changeMarkPosition) {
            Notifier.Toasts.show(R.string.invalid_value)
        }
        return null
    }

    /**
     * Mark point as edited and inform listener about it.
     */
    private fun notifyChanged() {
        // update screen
        this.isEdited = true
        // Any edit drops the hint text and turns off automatic location refresh. Without the
        // second step, refreshFromLocation would overwrite the user's value on the next getPoint.
        this.secondaryText = ""
        this.autoSelectLocSource = false
        // inform listener about point
        val point = this.getPoint(false)
        if (point != null) {
            this.pointListener?.invoke(point)
        }
    }

    /**
     * Handle result from address picker.
     */
    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?): Boolean {
        // this.requestCode is the code openPicker sent, set by updatePoint or restored from saved
        // state.
        if (requestCode == this.requestCode) {
            // get new point
            val p = AddressPicker.getTrack(resultCode, data)
            if (p != null) {
                this.postResult(
                    p.point,
                    AddressPicker.getSource(resultCode, data),
                    p.name
                )
            }
            // A matching result is reported as handled even when the picker returned no point, for
            // example on cancel.
            return true
        }
        return false
    }

    /**
     * Copy parameters from other CoordinatesPanel
     * @param another another CoordinatesPanel object
     */
    fun copyFrom(another: CoordinatesPanel) {
        // basic params
        this.primaryText = another.primaryText.toString()
        this.locSource = another.locSource
        // internal helper params
        this.originalLocation = TrackPoint(another.originalLocation!!)
        this.newLocation = TrackPoint(another.newLocation!!)
        this.isEdited = another.isEdited

        if (!isOnlySearchEnabled) {
            // When this panel is in advanced mode, `another` must be too, or these `!!` throw.
            et_latitude!!.setText(another.et_latitude!!.text.toString())
            et_longitude!!.setText(another.et_longitude!!.text.toString())
        }

        // Copied after setText, because the text watchers may call notifyChanged, which clears
        // secondaryText.
        this.secondaryText = another.secondaryText

        this.updateViews()
    }

    /**
     * Initialize view with values from saved instance state.
     *
     * @param savedInstanceState saved state
     */
    fun restoreState(savedInstanceState: Bundle) {
        // Any failure, such as a missing byte array hitting `!!`, is only logged. Fields assigned
        // before the failure keep their restored values.
        try {
            // get base layout
            this.primaryText = savedInstanceState.getCharSequence("coordinates_view_name" + mInstanceId) ?: ""
            // Keys carry the mInstanceId suffix, e.g. "coordinates_view_name1". They must match
            // the keys written in saveState.
            this.locSource = savedInstanceState.getInt("coordinates_view_loc_source" + mInstanceId)

            // original location
            this.originalLocation = TrackPoint()
            this.originalLocation!!.readFromBytes(savedInstanceState.getByteArray("coordinates_view_loc_default" + mInstanceId)!!)

            // new location
            this.newLocation = TrackPoint()
            this.newLocation!!.readFromBytes(savedInstanceState.getByteArray("coordinates_view_loc_new" + mInstanceId)!!)

            // hook
            this.requestCode = savedInstanceState.getInt("coordinates_view_request_code" + mInstanceId)

            // advanced edits
            if (!this.isOnlySearchEnabled) {
                this.et_latitude!!.setText(savedInstanceState.getString("coordinates_view_edit_text_lat" + mInstanceId))
                this.et_longitude!!.setText(savedInstanceState.getString("coordinates_view_edit_text_lon" + mInstanceId))
            }

            this.secondaryText = savedInstanceState.getCharSequence("coordinates_view_message" + mInstanceId) ?: ""

            // update views
            this.updateViews()

            // edited flag, set after the texts above, whose watchers clear it
            this.isEdited = savedInstanceState.getBoolean("coordinates_view_edited" + mInstanceId, false)
        } catch (e: Exception) {
            val logger = LogCategory.default
            // The error is written only when the logger's minimum level is at or below ERROR.
            if (logger.minPriority.priority <= LogLevel.ERROR.priority) {
                Logger4.e(e, LogFormatter.format(logger, null), "initialize($savedInstanceState)")
            }
        }

    }

    /**
     * Save current state into argument object
     *
     * @param outState save values into this object
     */
    fun saveState(outState: Bundle) {
        // basic layout
        outState.putCharSequence("coordinates_view_name" + mInstanceId, this.primaryText)
        // Both points must be non-null here, or saveState throws.
        outState.putInt("coordinates_view_loc_source" + mInstanceId, this.locSource)

        // original location
        outState.putByteArray(
            "coordinates_view_loc_default" + mInstanceId,
            this.originalLocation!!.asBytes
        )

        // new location
        outState.putByteArray(
            "coordinates_view_loc_new" + mInstanceId,
            this.newLocation!!.asBytes
        )

        // other flags
        outState.putBoolean("coordinates_view_edited" + mInstanceId, this.isEdited)
        // The request code is persisted so a picker result delivered after recreation still
        // matches in onActivityResult.
        outState.putInt("coordinates_view_request_code" + mInstanceId, this.requestCode)

        // advanced edits
        if (!this.isOnlySearchEnabled) {
            outState.putString("coordinates_view_edit_text_lat" + mInstanceId, this.et_latitude!!.text.toString())
            outState.putString("coordinates_view_edit_text_lon" + mInstanceId, this.et_longitude!!.text.toString())
        }

        // basic layout
        outState.putCharSequence("coordinates_view_message" + mInstanceId, this.secondaryText)
    }

    /**
     * Nastaveni zakladnich vlastnosti base panelu
     */
    private fun setupBasePanel() {
        // set listeners
        this.basePanel.setOnClickListener {
            this.openEditor()
        }
        // The long click shows the current point's coordinates in a dialog. Nothing is shown when
        // the point is null.
        this.basePanel.setOnLongClickListener {
            // get actual point
            val pc = this.getPoint(false)
            if (pc != null) {
                Dialogs.show(
                    this.activity,
                    CoordinateFormatter2.formatLatLon(
                        pc.latitude,
                        pc.longitude,
                        false
                    )
                )
            }
            // Returning true consumes the long click, so the click listener does not also open the
            // editor.
            true
        }
        // action based on state
        this.updateMode()
    }

    /**
     * Method setups basic configuration of all Edittexts
     */
    private fun setupEditTexts() {
        // latitude
        val latitude = this.advancedLayout!!.findViewById<EditText>(R.id.et_latitude)
        latitude.addTextChangedListener(object : SimpleTextWatcher {
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                // updateViews sets latitudeText just before its own setText. A match therefore
                // marks a programmatic change: isEdited is cleared and no notification is sent.
                // Only this field's own text is compared.
                if (this@CoordinatesPanel.latitudeText != et_latitude!!.text.toString()) {
                    this@CoordinatesPanel.notifyChanged()
                    return
                }
                this@CoordinatesPanel.isEdited = false
            }
        })
        this.et_latitude = latitude

        // longitude
        val longitude = this.advancedLayout!!.findViewById<EditText>(R.id.et_longitude)
        longitude.addTextChangedListener(object : SimpleTextWatcher {
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                if (this@CoordinatesPanel.longitudeText != et_longitude!!.text.toString()) {
                    this@CoordinatesPanel.notifyChanged()
                    return
                }
                this@CoordinatesPanel.isEdited = false
            }
        })
        this.et_longitude = longitude

        // action buttons
        this.button_centerMap = this.advancedLayout!!.findViewById(R.id.image_button_edit_coordinates_adv)
        this.button_centerMap!!.setOnClickListener {
            this.openEditor()
        }

        this.button_innerMyLocation = this.advancedLayout!!.findViewById(R.id.image_button_new_coordinates_adv)
        this.button_innerMyLocation!!.setOnClickListener {
            this.openNewPicker()
        }
    }

    /**
     * Update elements based on mode
     */
    private fun updateMode() {
        if (isOnlySearchEnabled) {
            // simple view uses menu item of base panel
            if (locState === EditMode.ALLOW) {
                // The pick action is offered only in ALLOW. Other modes remove it, and updateMode
                // hides the advanced buttons the same way.
                this.basePanel.setMenuItem(R.drawable.ic_get_location, fun(_: View) {
                    this.openNewPicker()
                })
            } else {
                this.basePanel.clearMenuItem()
            }
        } else {
            // different configuration in case of advanced view
            if (locState === EditMode.ALLOW) {
                button_centerMap?.show()
                button_innerMyLocation?.show()
            } else {
                button_centerMap?.hide()
                button_innerMyLocation?.hide()
            }
        }

    }

    /**
     * Method solves editation of point by user. Method is called when user clicks on panel
     */
    private fun openEditor() {
        // check if editation is enabled
        if (locState !== EditMode.ALLOW) {
            // NOT_NOTIFY tells the user why nothing happens. NOT_SILENT returns without feedback.
            if (locState === EditMode.NOT_NOTIFY) {
                Notifier.Toasts.show(R.string.edit_coordinates_not_possible)
            }
            return
        }
        this.openPicker(10103)
    }

    /**
     * Method shows AddressPicker
     *
     * @param action action for the picker, 0 to keep default
     */
    private fun openPicker(action: Int) {
        // create request
        val ar = AddressPickerData.AddressRequest(this.requestCode)
        // The request carries the current requestCode, which is how onActivityResult recognises
        // the answer.
        ar.setName(this.name)
        ar.setShowHint(this.isHintVisible)
        ar.setExtraFlag(this.extraFlag)
        ar.setSourceLabelEnabled(this.isSourceLabelVisible)
        ar.setLocationSource(this.locSource)
        ar.setPrimaryText(this.primaryText)
        ar.setPoint(this.newLocation)
        // An action of 0 leaves the request's default action unchanged.
        if (action != 0) {
            ar.setAction(action)
        }

        // send address request to address picker class
        if (this.fragment != null && this.fragment.activity != null) {
            // The fragment starts the picker only when the fragment is present and its check
            // returns non-null. Otherwise the activity starts it.
            AddressPicker.start(this.fragment, ar)
            return
        }
        AddressPicker.start(this.activity, ar)
    }

    /**
     * Method update view from new point on UI thread
     * @param point address point
     * @param locSource source of the point
     * @param name name of the point
     */
    private fun postResult(point: TrackPoint, locSource: Int, name: String) {
        // Picker results are applied on the UI thread, because both calls below touch views.
        this.activity.runOnUiThread {
            this.updatePoint(point, locSource, this.requestCode, name)
            // Must run after updatePoint. updatePoint resets isEdited to false, and notifyChanged
            // then marks the picked point as edited and reports it.
            notifyChanged()
        }
    }

    /**
     * Update view point based on new point.
     * @param point new point to use
     * @param locSource Nastaveni zdroje
     */
    fun updatePoint(point: TrackPoint?, locSource: Int, bothStates: Int, ignoreHeightIncrement: CharSequence = "", any: Boolean = false) {
        // This replaces both points and the source, and clears the edited flag. The closing
        // getPoint(false) result is unused; it applies refreshFromLocation to the new state.
        // newLocation is a copy, so typed edits leave the given (original) point as it is.
        this.originalLocation = point
        this.newLocation = if (point != null) TrackPoint(point) else null
        this.locSource = locSource
        // Automatic refresh is on only for source 10104, the value getSourceText treats as GPS.
        this.autoSelectLocSource = locSource == 10104
        this.isEdited = false
        // The third argument becomes the request code for later picker requests.
        this.requestCode = bothStates

        // prepare new primary string determined by origin of point
        if (isSourceLabelVisible && StringUtils.hasText(ignoreHeightIncrement)) {
            // get source text and check possible gps is switched on
            this.primaryText = this.getSourceText(ignoreHeightIncrement)
        } else {
            // compute string based on location source
            this.primaryText = this.getPointText(point, ignoreHeightIncrement, any)
        }

        // update views
        updateViews()

        // get current point
        this.getPoint(false)
    }

    /**
     * Get source text
     * @param sText text to use for other than GPS source
     * @return string to use
     */
    private fun getSourceText(sText: CharSequence): CharSequence {
        // Source 10104 may ask the user to enable GPS. The key lets the user decline future
        // prompts.
        if (this.locSource == 10104) {
            // ensure that GPS system is available
            if (!GpsSource.isGpsEnabled()) {
                GpsPrompt.askEnableGps(
                    this.activity,
                    null,
                    "KEY_B_DONT_ASK_ENABLE_GPS_NAVIGATE_TO_SOURCE_GPS"
                )
            }

            // return value
            return ResourceUtils.get(R.string.gps)
        }
        // for other cases return text to original
        return sText
    }

    /**
     * Get text that can be used as title for point
     * @param point point to use
     * @param sText string that is pre-computed
     * @return CharSequence to use
     */
    private fun getPointText(point: TrackPoint?, sText: CharSequence, ignoreZeroValue: Boolean): CharSequence {
        // check if there is entered text
        val bText = StringUtils.hasText(sText)
        when (this.locSource) {
            10104 -> {
                // ensure that GPS system is available
                if (!GpsSource.isGpsEnabled()) {
                    GpsPrompt.askEnableGps(
                        this.activity,
                        null,
                        "KEY_B_DONT_ASK_ENABLE_GPS_NAVIGATE_TO_SOURCE_GPS"
                    )
                }
                // use my current location
                return ResourceUtils.get(R.string.my_location)
            }

            // This label is used only when the last point passes LocationInterpolator.isInside with this
            // point. Otherwise it falls through to formatted coordinates.
            10105 -> if (LocationInterpolator.isInside(
                    AppContext2.getCurrent().getLastPoint(),
                    point
                )
            ) {
                return ResourceUtils.get(R.string.screen_center)
            }

            10111 -> return ResourceUtils.get(R.string.projection)

            // This empty branch keeps 10103 out of `else`, so its text is ignored and coordinates
            // are shown.
            10103 -> {
            }

            else -> if (bText) {
                // Other sources show the supplied text when it is non-empty.
                return sText
            }
        }

        // return valid coordinates
        if (point != null) {
            // The formatter may produce "<br />", which is turned into newlines for plain TextView
            // display.
            return CoordinateFormatter2.formatLatLon(
                point.latitude,
                point.longitude,
                ignoreZeroValue
            ).toString().replace("<br />", "\n")
        }
        // return invalid value
        return ResourceUtils.get(R.string.invalid_value)
    }

    /**
     * Update elements based on required value
     */
    private fun updateViews() {
        if (this.isOnlySearchEnabled) {
            // basic
            if (this.isIconVisible) {
                this.basePanel.setIcon(LocationIcons.forSource(this.locSource))
            } else {
                this.basePanel.setIcon(null)
            }
            // text
            if (!StringUtils.hasText(this.primaryText)) {
                // Empty text is replaced by the invalid-value label, and the replacement is stored
                // back in primaryText.
                this.primaryText = ResourceUtils.get(R.string.invalid_value)
            }
            this.basePanel.setTextPrim(this.primaryText)
            this.basePanel.setupTextPrim(fun(view: TextView) {
                // `textSize` reads in pixels, but assigning it sets scaled sp. The 16f check is in
                // pixels, while 14f is applied as sp.
                if (this.getPrimaryText().length > 20 &&
                    Class.forName("o.access\$300").getField("RemoteActionCompatParcelizer").getInt(null) < 1024 &&
                    this.getMode() === EditMode.ALLOW &&
                    view.textSize >= 16f
                ) {
                    // reduce size of font
                    view.textSize = 14f
                }
            })
        } else {
            // set values to edittexts
            this.latitudeText = CoordinateFormatter2.formatLatitude(this.newLocation!!.latitude)
            // Because latitudeText was assigned first, the watcher treats this setText as
            // programmatic and clears isEdited instead of notifying.
            this.et_latitude!!.setText(this.latitudeText)
            this.longitudeText = CoordinateFormatter2.formatLongitude(this.newLocation!!.longitude)
            this.et_longitude!!.setText(this.longitudeText)
        }

        // update hint in case that is available
        if (StringUtils.hasText(this.secondaryText)) {
            // The hint is shown only for non-empty secondaryText. It is hidden otherwise.
            this.hintView.setTextSec(this.secondaryText)
            hintView.show()
        } else {
            hintView.hide()
        }
    }

    /**
     * If we use GPS and provider responds with new location, update
     * view with it.
     */
    private fun refreshFromLocation() {
        // The refresh happens only for source 10104 while automatic selection is on. notifyChanged
        // turns that off after any user edit.
        if (this.locSource == 10104 && this.autoSelectLocSource) {
            // get location from Provider
            val l = LocationProvider.getLocation()
            // A null location keeps the previous points and edited state.
            if (l != null) {
                // if location is available, refresh screen data
                this.originalLocation = l
                this.newLocation = TrackPoint(l)
                this.isEdited = false
                this.updateViews()
            }
        }
    }

    // -------------------------------------------------------------------------
    // Point dialog (SelectionPointDialog)

    /** Sets the panel up for a new point in [state] (a location source): editable, then [changeState]. */
    fun setupView(state: Int) {
        setMode(EditMode.ALLOW)
        changeState(state)
    }

    /** Switches the panel to the location source [state] and shows it. */
    fun changeState(state: Int) {
        this.locSource = state
        setVisibility(View.VISIBLE)
    }

    /** Sets a new point at [location] (see [updatePoint]). */
    fun createWaypoint(location: Location2, locSource: Int, bothStates: Int, name: CharSequence, any: Boolean) {
        updatePoint(location as? TrackPoint ?: TrackPoint(location), locSource, bothStates, name, any)
    }

    /** Location of the panel's point (see [getPoint]), null if not available or invalid. */
    fun createWaypointLoc(changeMarkPosition: Boolean): Location2? = getPoint(changeMarkPosition)

    /**
     * A change of coordinates to [location] for the point [trackId] of the layer [layerId] belongs
     * to this panel: the panel holds a point.
     */
    fun isCoordinateSourceValid(location: Location2, layerId: Long, trackId: Long): Boolean =
        originalLocation != null || newLocation != null
}
