package com.dradenia.locus.feature.stabilizedGps

import android.content.DialogInterface
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.ImageButton
import android.widget.TextView
import o.MenuRegistry as AppFunctions
import common.AveragingCanvas
import o.AveragingResult
import o.CoreActivity
import o.ButtonPanel as ButtonsPanel
import o.CoordinateFormatter2
import o.CoordinateProjections
import o.CrsHelper
import common.DataFields
import common.DataState
import o.DisplayFormatter
import o.DashboardItemView as InfoDiv
import common.InfoDivHelper
import o.LoadingSwitcher
import common.LocationSharing
import o.PointIntents
import common.PositionVisualizer
import o.ResourceUtils
import common.ScreenBuilder
import o.ScreenMetrics
import common.StabilizedGpsModel
import o.Toasts
import o.UiAction
import common.setFormattedText
import common.setToolbarTitle
import o.setVisible as setVisibleOrGone
import androidx.lifecycle.ViewModelProvider

class StabilizedGpsActivity : CoreActivity() {

    // model
    private lateinit var model: StabilizedGpsModel
    private lateinit var btnShare: ImageButton
    private lateinit var panelButtons: ButtonsPanel
    private lateinit var loadingSwitcher: LoadingSwitcher
    private lateinit var avgCanvas: AveragingCanvas
    private lateinit var tvResult: TextView
    private lateinit var divCounter: InfoDiv
    private lateinit var divAltitude: InfoDiv
    private lateinit var divAccuracyHor: InfoDiv
    private lateinit var divAccuracyVer: InfoDiv

    // formatting of results
    private val accUnit = PositionVisualizer().apply {
        // Limits the unit text to the length of the short meters name and rounds accuracies to two
        // decimals.
        this.setMaxLength(DisplayFormatter.METERS.getShortName().length)
        this.setDecimalCount(2)
    }
    private lateinit var cooSystem: CoordinateProjections.Projection

    // menu items
    private val menuItemGpsScreen = 1001

    /**
     * Called when the activity is starting.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // prepare coordinate system
        cooSystem = CoordinateFormatter2.getFormatUsed()
        // Without the extra the default is -1, so only a positive EPSG code switches the system.
        // An unknown code throws here and the activity never starts. If the projection registers
        // but getSystem returns null, the default format stays in use.
        val cooEpsg = intent.getIntExtra("cooEpsg", -1)
        if (cooEpsg > 0) {
            // ensure EPSG code exists and register its projection
            CrsHelper.getInstance().dbCoordSystem.getByEpsg(cooEpsg)
                ?.let { CoordinateProjections.init(it.name, it.definition, "", "") }
                ?: throw IllegalArgumentException("CRS $cooEpsg not found in db")

            // initialize coordinate system
            cooSystem = CoordinateProjections.getSystem(cooEpsg) ?: cooSystem
        }

        // set content view
        ScreenBuilder(this) {
            setType(ScreenBuilder.Type.BASE)
            setContainer(ScreenBuilder.Container.FRAME_LAYOUT)
            setDisplayHomeAsUpEnabled(true)
            setColors(ScreenBuilder.Colors.PRIM_SEC)
        }
            .inflate(R.layout.stabilized_gps_activity)
            .run {
                setToolbarTitle(this@StabilizedGpsActivity, R.string.fga_name)
                // The layout must provide the default content view; a missing one fails fast here.
                loadingSwitcher = findDefaultContentView()!!
                avgCanvas = findWithId(R.id.gps_averaging_canvas)
                tvResult = findWithId(R.id.text_view_values)

                // share button
                btnShare = findWithId<ImageButton>(R.id.image_button_share).apply {
                    // define action while click on button
                    setOnClickListener(View.OnClickListener {
                        // The model is assigned only at the end of onCreate. This lambda reads it
                        // at click time, so it must not run before then.
                        when (val state = model.state.value) {
                            is DataState.Success -> {
                                val resultLocation = state.data.location
                                LocationSharing.shareLocation(
                                    this@StabilizedGpsActivity,
                                    ResourceUtils.getString(R.string.fga_name),
                                    resultLocation.latitude,
                                    resultLocation.longitude
                                )
                            }
                            is DataState.Init,
                            is DataState.Loading,
                            is DataState.Error ->
                                Toasts.show(R.string.no_valid_data)
                            // No state has been published yet, so a click does nothing and shows
                            // no toast.
                            null -> {}
                        }
                    })

                    // show button only if allowed by parameter
                    setVisibleOrGone(ResourceUtils.getBool(R.bool.fsg_param_share_button))
                }

                // info bar - number of locations
                divCounter = findWithId<InfoDiv>(R.id.div_num_of_locs).apply {
                    InfoDivHelper.setup(this, 1215)
                }

                // info bar - altitude
                divAltitude = findWithId<InfoDiv>(R.id.div_altitude).apply {
                    InfoDivHelper.setup(
                        this,
                        DataFields.altitude.id
                    )
                }

                // info bar - horizontal accuracy
                divAccuracyHor = findWithId<InfoDiv>(R.id.div_accuracy_hor).apply {
                    InfoDivHelper.setup(
                        this,
                        DataFields.accuracyHor.id
                    )
                }

                // info bar - vertical accuracy
                divAccuracyVer = findWithId<InfoDiv>(R.id.div_accuracy_ver).apply {
                    InfoDivHelper.setup(
                        this,
                        DataFields.accuracyVer.id
                    )
                }

                // prepare bottom button panel
                panelButtons = findPanelButtons()!!.also {
                    // define button styles
                    it.setStyles(
                        negative = 2,
                        neutral = 2
                    )

                    // define close listener
                    it.setCloseAfter {
                        // Runs after a button handler returns true. Clear returns false, so it
                        // resets the model and keeps the screen open.
                        finish()
                    }

                    // positive
                    it.setButton(DialogInterface.BUTTON_POSITIVE, R.string.confirm) { _ ->
                        // determine real status
                        val state = model.state.value!!

                        // get result and pass back
                        val result = (state as DataState.Success<AveragingResult>).data
                        // The cast holds only because the Confirm button is enabled just in the
                        // Success branch of onNewStateComputed and disabled in Init, Loading and
                        // Error.
                        // Enabling it in any other state would make this cast throw.
                        PointIntents.sendLocation(this@StabilizedGpsActivity, "", result.location)

                        // close activity
                        true
                    }

                    // negative
                    it.setButton(DialogInterface.BUTTON_NEGATIVE, R.string.cancel) { _ ->
                        // just close activity
                        true
                    }

                    // neutral
                    it.setButton(DialogInterface.BUTTON_NEUTRAL, R.string.clear) { _ ->
                        // reset state
                        model.reset()

                        // continue and do not change anything
                        false
                    }
                }
            }

        // The observer is bound to this activity's lifecycle, so updates stop when the activity is
        // destroyed.
        model = ViewModelProvider(this)
            .get(StabilizedGpsModel::class.java)
            .apply {
                // subscribe model data
                state.observe(this@StabilizedGpsActivity) { state ->
                    onNewStateComputed(state)
                }
            }
        // Renders the current value at once, so the views and button states match the model before
        // the first observer callback.
        onNewStateComputed(model.state.value)
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        // GPS screen
        menu.add(0, menuItemGpsScreen, 1, R.string.satellites)
            .setIcon(R.drawable.ic_gps_on).setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER)

        // Calling super lets the base activity add its own items after the Satellites entry.
        return super.onCreateOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            menuItemGpsScreen -> {
                // run satellites function
                AppFunctions.getById(10023L)
                    ?.execute(this@StabilizedGpsActivity, null, UiAction.GPS_AVERAGING)
                // Returns true even when no function exists for the id, so the selection is always
                // consumed.
                true
            }

            else -> super.onOptionsItemSelected(item)
        }
    }

    /**
     * Update the screen by a newly computed state of averaging.
     * @param state result of averaging
     */
    private fun onNewStateComputed(state: DataState<AveragingResult>?) {
        // Only Success enables Share, Confirm and Clear. Init and Loading disable them. Error swaps
        // in the message and disables Confirm, leaving the other buttons as they were.
        when (state) {
            is DataState.Init -> {
                // disable all
                btnShare.isEnabled = false
                panelButtons.setButtonEnabled(DialogInterface.BUTTON_POSITIVE, false)
                panelButtons.setButtonEnabled(DialogInterface.BUTTON_NEUTRAL, false)
            }
            is DataState.Success -> {
                // update canvas
                avgCanvas.setData(state.data, model.samples)

                // update coordinates
                val resultLoc = state.data.location
                val cooText = cooSystem.format(
                    resultLoc.latitude,
                    resultLoc.longitude,
                    ScreenMetrics.width > ScreenMetrics.height)
                // The third argument is true when the screen is wider than it is tall.
                tvResult.setFormattedText(cooText)

                // update info divs
                InfoDivHelper.setValue(divCounter, state.data.count.toDouble(), state.data.count.toString())
                InfoDivHelper.setAltitude(divAltitude, state.data.location)
                InfoDivHelper.setDistance(divAccuracyHor, accUnit, state.data.accuracyHor, true)
                InfoDivHelper.setDistance(divAccuracyVer, accUnit, state.data.accuracyVer, true)

                // enable all
                btnShare.isEnabled = true
                panelButtons.setButtonEnabled(DialogInterface.BUTTON_POSITIVE, true)
                panelButtons.setButtonEnabled(DialogInterface.BUTTON_NEUTRAL, true)

                // display content
                loadingSwitcher.displayContent()
            }
            is DataState.Error -> {
                // update error message
                loadingSwitcher.displayError(state.message)
                panelButtons.setButtonEnabled(DialogInterface.BUTTON_POSITIVE, false)
            }

            is DataState.Loading -> {
                // update canvas
                avgCanvas.setData(state.data, model.samples)

                // update coordinates
                tvResult.text = "---"

                // update info divs
                InfoDivHelper.clear(divCounter)
                InfoDivHelper.clear(divAltitude)
                InfoDivHelper.clear(divAccuracyHor)
                InfoDivHelper.clear(divAccuracyVer)

                // disable all
                btnShare.isEnabled = false
                panelButtons.setButtonEnabled(DialogInterface.BUTTON_POSITIVE, false)
                panelButtons.setButtonEnabled(DialogInterface.BUTTON_NEUTRAL, false)

                // display content
                loadingSwitcher.displayContent()
            }
            // Before the model publishes a first value, the screen is left as inflated.
            null -> {}
        }
    }

    /**
     * Time of the newest location averaged on this screen (ms), or now while there is none.
     */
    fun currentTime(): Long = model.samples.lastOrNull()?.time ?: System.currentTimeMillis()
}
