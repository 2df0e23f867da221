/*
 * Stores an auto-zoom setting that maps speeds to map scales, and provides a dialog for editing
 * those pairs. When the object is created, it loads an enabled flag and two parallel arrays of
 * speeds and scales from AppSettings. It converts an older list of zoom values if one is stored,
 * and falls back to built-in defaults when the data is missing or rejected. getScaleForSpeed
 * clamps speeds outside the defined range to the first or last scale and interpolates linearly
 * between neighbouring pairs inside it. The nested PrefDialog edits these pairs only through
 * insertSpeed and removeSpeedAt, which keep both arrays aligned, and it calls storeValue on the
 * preference when the dialog closes.
 */
package com.dradenia.locus.settings.dialogs

import common.CustomDialog

import android.content.Context
import android.content.res.Configuration
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.dradenia.android.library.core.gui.DialogFragmentEx.DisplayStyle
import com.dradenia.android.library.core.settings.values.PrefDialogUi
import com.dradenia.locus.core.R
import com.google.android.material.floatingactionbutton.FloatingActionButton
import o.ActivityBase
import o.AppSettings
import o.ArrayUtils
import o.BasePreference
import app.DialogBuilder
import app.SpeedEditor
import app.DisplayUtils
import o.InfoPanelView
import o.KeyboardHelper
import o.MapContent
import o.MapFragment
import o.getScaleControl
import o.MapLayerBuilder
import o.NavigationListener
import o.NumberUtils
import o.PpmCalculator
import o.RecyclerAdapterBase
import o.ZoomValue as ScaleValue
import o.ScaleView
import common.SwitchWrapper
import o.ThemeColors
import o.NumberParser
import o.ResourceUtils
import o.AnimationType.Property as AnimationType
import o.ViewBinder
import o.hideM
import o.showM
import app.Logger4

/**
 * Holds the enabled flag plus speeds and scales, where index i of each array forms one pair. At
 * least two pairs are needed before any scale is produced.
 */
class PrefAutoZoom : BasePreference(R.string.pref_auto_zoom, R.string.pref_auto_zoom_desc,
        "KEY_DIA_AUTO_ZOOM") {

    companion object

    // enabled state and speed-to-scale definitions
    private var enabled: Boolean = false
    /**
     * insertSpeed keeps this array ascending and free of exact duplicates, and it must stay the
     * same length as scales. Loaded lists are taken in their stored order.
     */
    private var speeds: DoubleArray = doubleArrayOf()
    private var scales: DoubleArray = doubleArrayOf()

    init {
        load(AppSettings.getInstance())
    }


    // BasePreferenceDef

    override fun createPrefDialog(act: ActivityBase): PrefDialogUi<*> {
        return PrefDialog()
    }

    /**
     * Has three outcomes. A disabled setting reports disabled. An enabled setting with fewer than
     * two pairs reports an invalid value, which matches the case where getScaleForSpeed returns
     * null.
     */
    override fun getDefaultSummary(): CharSequence {
        return if (enabled) {
            if (speeds.size >= 2) {
                ResourceUtils.getS(R.string.enabled)
            } else {
                ResourceUtils.getS(R.string.invalid_value)
            }
        } else {
            ResourceUtils.getS(R.string.disabled)
        }
    }

    // BasePreference

    override fun loadPrivate(settingsEx: AppSettings) {
        // enabled
        enabled = settingsEx.getBoolean("KEY_B_MAP_AUTO_ZOOM_ENABLE", false)

        // load speeds and scales
        var isInvalid = true
        // Without the speeds key, isInvalid stays true and the defaults below are used.
        if (settingsEx.hasKey("KEY_L_AUTO_ZOOM_SPEEDS")) {
            // load parameters
            val speedsStr = settingsEx.getStringList("KEY_L_AUTO_ZOOM_SPEEDS")
            val scalesStr = settingsEx.getStringList("KEY_L_AUTO_ZOOM_SCALES")
            val zoomsStr = settingsEx.getStringList("KEY_L_AUTO_ZOOM_ZOOMS")

            // try to load current format
            if (speedsStr.size == scalesStr.size) {
                isInvalid = false
                speeds = DoubleArray(speedsStr.size) { idx ->
                    NumberParser.parseDouble(speedsStr[idx])
                }
                scales = DoubleArray(scalesStr.size) { idx ->
                    NumberParser.parseDouble(scalesStr[idx])
                }

                // try to load old format
            } else if (speedsStr.size == zoomsStr.size) {
                speeds = DoubleArray(speedsStr.size) { idx ->
                    NumberParser.parseDouble(speedsStr[idx])
                }
                // If any zoom value fails to convert, the error is logged and isInvalid stays
                // true. The speeds already parsed are then replaced by the defaults.
                try {
                    scales = DoubleArray(zoomsStr.size) { idx ->
                        val dZoom = NumberParser.parseDouble(zoomsStr[idx])
                        val iZoom = dZoom.toInt()
                        // Old values stored a fractional zoom: 14.5 becomes create(14, 1.5),
                        // i.e. the integer part plus the fraction offset by one.
                        ScaleValue.create(iZoom, dZoom - iZoom + 1).cameraScale
                    }
                    isInvalid = false
                } catch (e: Exception) {
                    Logger4.e(e, "loadPrivate($settingsEx), " +
                            "unable to correctly convert old `scale` to new system")
                }
            }
        }

        // test for invalid scales
        var invalidScale = 0
        // A scale below 1000 counts as suspicious, but defaults are restored only when more than
        // one such value exists. A single low scale is kept.
        for (i in scales) {
            if (i < 1000) {
                invalidScale++
            }
        }
        if (invalidScale > 1) {
            Logger4.i("PrefAutoZoom", "loadPrivate(), invalid scales detected, reloading defaults")
            isInvalid = true
        }

        // load default settings
        if (isInvalid) {
            // prefill them with defaults
            speeds = doubleArrayOf(0.0, 13.88888888888889, 27.77777777777778, 55.55555555555556)
            // Four default pairs, with speeds ascending and scales decreasing.
            scales = doubleArrayOf(186413.55842985213, 93206.77921492606,
                    23301.694803731516, 11650.847401865758)
        }
    }

    /**
     * Writes only the current-format keys. A later load therefore takes the equal-length branch,
     * as long as speeds and scales have the same size.
     */
    override fun savePrivate(settingsEx: AppSettings) {
        // enabled
        settingsEx.setBoolean("KEY_B_MAP_AUTO_ZOOM_ENABLE", enabled)

        // save speeds
        settingsEx.setStringList("KEY_L_AUTO_ZOOM_SPEEDS", speeds.map { it.toString() })

        // save scales
        settingsEx.setStringList("KEY_L_AUTO_ZOOM_SCALES", scales.map { it.toString() })
    }


    // Values

    fun isEnabled(): Boolean {
        return  enabled
    }

    /**
     * Works by finding the segment that contains the speed and interpolating within it. For
     * example, with speeds [0, 10] and scales [1000, 500], a speed of 4 gives distance 0.4 and a
     * scale of 1000 - 500 * 0.4 = 800. A speed of -2 gives 1000, and a speed of 12 gives 500.
     */
    fun getScaleForSpeed(speed: Double): ScaleValue? {
        if (!enabled || speeds.size < 2) {
            return null
        }

        // lower
        if (speed < speeds[0]) {
            return ScaleValue(scales.first())
        }

        // upper
        if (speed > speeds[speeds.size - 1]) {
            return ScaleValue(scales.last())
        }

        // somewhere else
        var iIndex = speeds.size - 2
        for (i in 0 until speeds.size - 1) {
            if (speed >= speeds[i] && speed < speeds[i + 1]) {
                iIndex = i
                break
            }
        }

        // we have found array index, find nearest scale
        return interpolate(speed, speeds[iIndex], speeds[iIndex + 1], scales[iIndex], scales[iIndex + 1])
    }

    /**
     * Clamps toF into [fromX, toX] and then blends linearly, so it returns fromY at fromX and toY
     * at toX.
     */
    private fun interpolate(
            toF: Double, fromX: Double, toX: Double, fromY: Double, toY: Double) : ScaleValue {

        val f = when {
            toF < fromX -> fromX
            toF > toX -> toX
            else -> toF
        }
        val distance = (f - fromX) / (toX - fromX)
        return ScaleValue((fromY - (fromY - toY) * distance))
    }

    /**
     * Any pair with exactly the same speed is removed first, so re-adding a speed replaces its
     * scale. The index is the number of leading entries strictly below the new speed. For example,
     * inserting 15 into [0, 10, 20] gives index 2 and [0, 10, 15, 20]. When a removal happened,
     * listeners are notified twice.
     */
    private fun insertSpeed(speed: Double, scale: Double): Int {
        // safely remove current value
        removeSpeedAt(speed)

        // find index
        var index = 0
        for (item in speeds) {
            if (speed > item) {
                index++
            } else {
                break
            }
        }

        // insert new item
        speeds = ArrayUtils.insert(index, speeds, speed)
        scales = ArrayUtils.insert(index, scales, scale)

        // notify UI
        notifyChanged(Unit, true, true)

        // return position
        return index
    }

    /**
     * Matches the speed exactly as a double. When nothing matches, it returns false without
     * changing the arrays or notifying listeners.
     */
    private fun removeSpeedAt(speed: Double): Boolean {
        val currentIndex = ArrayUtils.indexOf(speeds, speed)
        if (currentIndex == -1) {
            return false
        }

        // remove this item
        speeds = ArrayUtils.remove(speeds, currentIndex)
        scales = ArrayUtils.remove(scales, currentIndex)

        // notify UI
        notifyChanged(Unit, true, true)
        return true
    }


    // DIALOG

    class PrefDialog : PrefDialogUi<PrefAutoZoom>() {

        // UI
        private lateinit var mapFragment: MapFragment
        private lateinit var mainView: View
        private lateinit var pstOnOff: SwitchWrapper
        private lateinit var rvParameters: RecyclerView
        private lateinit var viewNoData: InfoPanelView
        private lateinit var etSpeed: EditText
        private lateinit var btnConfirm: Button
        private lateinit var fabAdd: FloatingActionButton

        /**
         * The adapter holds this same list instance, so refreshList refills it in place instead of
         * assigning a new list.
         */
        private val items = mutableListOf<SpeedScale>()
        /**
         * Holds the pending pair whose speed is being entered. It is either a tapped row or a
         * placeholder from the add button with speed -1.0, and the editors are visible only while
         * it is non-null.
         */
        private var selectedItem: SpeedScale? = null

        // text resource for the speed input label
        private fun refreshViewDescription(): Int {
            // Returns a longer label on large or larger screens and a short one otherwise.
            return if (DisplayUtils.getScreenSize() >= Configuration.SCREENLAYOUT_SIZE_LARGE) R.string.speed_for_zoom else R.string.speed
        }


        // BASE
        override fun getDefaultDisplayStyle(): DisplayStyle =
            if (DisplayUtils.isWideScreen()) DisplayStyle.DEFAULT else DisplayStyle.FULLSCREEN

        override fun createContent(savedInstanceState: Bundle?,
                factory: PrefAutoZoom): CustomDialog {
            // Wide screens and non-tablets both get the single-column layout. Only a tablet that
            // is not wide gets two columns.
            val mainViewId = when {
                DisplayUtils.isWideScreen() -> R.layout.pref_auto_zoom_1_column
                // single-column for phones
                !NumberParser.isTablet() -> R.layout.pref_auto_zoom_1_column
                // two-columns for tablets
                else -> R.layout.pref_auto_zoom_2_column
            }

            // create main view
            mainView = View.inflate(context, mainViewId, null)

            // setup "on/off" button
            pstOnOff = SwitchWrapper(mainView).apply {
                bindViews()
                setOn(factory.isEnabled())
                setOnCheckedChangeListener { _, isChecked ->
                    applyEnabledState(isChecked)
                }
            }

            // setup table items
            viewNoData = mainView.findViewById(R.id.view_no_data)
            rvParameters = mainView.findViewById(R.id.rv_parameters)
            rvParameters.layoutManager = LinearLayoutManager(context).apply {
                orientation = LinearLayoutManager.VERTICAL
            }
            // The adapter receives the items list itself, so later changes to items reach it
            // through notifyDataSetChanged.
            rvParameters.adapter = ParameterAdapter(requireContext(), items)
            ViewBinder.attachTo(rvParameters)

            // setup inputs
            etSpeed = mainView.findViewById(R.id.edit_text_speed)
            SpeedEditor.setup(etSpeed, 0.0, SpeedEditor.unit, refreshViewDescription())
            btnConfirm = mainView.findViewById<Button>(R.id.button_save).apply {
                setOnClickListener {
                    // if parameter is valid, add it
                    val speed = SpeedEditor.parse(etSpeed, SpeedEditor.unit) { it >= 0.0 }
                    if (!NumberUtils.isValid(speed)) {
                        return@setOnClickListener
                    }
                    // The confirm button is visible only while selectedItem is set. When a stored
                    // row was selected, its old pair is dropped so that editing its speed replaces
                    // the pair instead of duplicating it. The -1.0 placeholder matches no stored
                    // speed, because negative speeds are never saved.
                    removeItem(selectedItem!!, false)
                    // The scale comes from the map's current resolution, not from selectedItem, so
                    // any zooming done after selection is captured.
                    addParameter(speed, mapFragment.mapContent().scale().resolution())
                    KeyboardHelper.hide(etSpeed)
                }
            }
            fabAdd = mainView.findViewById<FloatingActionButton>(R.id.fab_add).apply {
                setOnClickListener {
                    setCurrentZoomItem()
                }
            }

            // setup map view
            setupMapFragment(mainView)

            // update all components
            applyEnabledState(factory.enabled)
            // applyEnabledState above already called refreshList. Both calls need mapFragment, so
            // setupMapFragment must run before them.
            refreshList()

            // return builder
            return CustomDialog.Builder(requireContext(), true).apply {
                // prepare dialog
                setTitle(ResourceUtils.getS(R.string.pref_auto_zoom), R.drawable.ic_auto_zoom)
                setView(mainView)
                setNavigationListener(object: NavigationListener {
                    override fun onClose(): Boolean {
                        // Persists the edited values before closing, and returns true to mark the
                        // close as handled.
                        factory.storeValue()
                        dismiss()
                        return true
                    }
                })
            }.create(displayStyle == DisplayStyle.FULLSCREEN)
        }

        override fun onDestroy() {
            super.onDestroy()

            // remove MapFragment
            try {
                // The embedded map fragment is removed from the child manager when the dialog is
                // destroyed. Any failure is only logged.
                childFragmentManager.beginTransaction().remove(mapFragment).commit()
            } catch (e: Exception) {
                Logger4.e(e, "onDestroy()")
            }
        }

        /**
         * Returns false for every call.
         */
        fun showActionButtons(): Boolean {
            return false
        }


        // UI CONTROL

        private fun applyEnabledState(isEnabled: Boolean) {
            // The flag is written straight into the preference but saved only when the dialog
            // closes. Map interaction follows the same flag.
            factory.enabled = isEnabled
            mapFragment.setInteractive(isEnabled)

            // update all
            refreshList()

            // hide keyboard
            KeyboardHelper.hide(etSpeed)
        }

        /**
         * Takes the map fragment from the inflated layout. Scale view and layer setup is deferred
         * through runWhenReady until the map is usable. The scale bar is forced visible but cannot
         * be clicked, so it only displays the scale.
         */
        private fun setupMapFragment(root: View) {
            // get fragment
            mapFragment = childFragmentManager.findFragmentById(R.id.fragment_map_view)
                    as MapFragment

            // adjust background maps
            mapFragment.runWhenReady {
                // show scale as non-clickable view
                mapFragment.mapView().screenComponents.scaleView?.let {
                    it.showM()
                    it.setForceVisible(true)
                    it.isClickable = false
                }
                // add background information
                MapLayerBuilder(root)
                        .setSource(mapFragment.mapContent())
                        .setEnabled(false)
                        .setVisible(true)
            }
        }


        // LIST ITEM CONTROL

        private fun refreshList() {
            // var for showing Add
            var showAdd = false

            // update list view
            items.clear()
            // Rows are built by index over speeds, which relies on scales having the same length.
            val newList = mutableListOf<SpeedScale>()
            for (i in factory.speeds.indices) {
                newList.add(SpeedScale(factory.speeds[i], factory.scales[i]))
            }

            // set values
            items.addAll(newList)
            // The list section is shown only when the feature is enabled and there are stored
            // pairs or a pending item. Otherwise the info panel explains why nothing is listed.
            rvParameters.adapter?.notifyDataSetChanged()

            // test currently zoom
            if (factory.enabled && (factory.speeds.isNotEmpty() || selectedItem != null)) {
                // show zoom
                mainView.findViewById<View>(R.id.sub_header_zooms).showM()

                // show list
                rvParameters.showM(AnimationType.ALPHA)
                viewNoData.hideM(AnimationType.ALPHA)

                // show add controller view?
                selectedItem?.let { spdScl ->
                    val speed = if (spdScl.speed >= 0.0) spdScl.speed else 0.0
                    // The -1.0 placeholder speed is clamped to 0.0 before being shown.
                    SpeedEditor.setup(etSpeed, speed, SpeedEditor.unit, refreshViewDescription())
                    // Reached only by a selected pair whose speed is exactly 0.0.
                    if (spdScl.speed == 0.0) {
                        etSpeed.setText("0.0")
                    }

                    // manually change map scale
                    mapFragment.mapContent().getMover().zoomTo(spdScl.scale)
                    // The map has just been zoomed to the pending scale, so the user sees it while
                    // typing the speed.
                    showAdd = true
                }

                // add add button
                fabAdd.showM()

            // no scale defined, show NO ITEMS
            } else {
                // hide zoom
                mainView.findViewById<View>(R.id.sub_header_zooms).hideM()

                // hide list
                rvParameters.hideM(AnimationType.ALPHA)
                viewNoData.showM(AnimationType.ALPHA)

                // When enabled with nothing defined, the panel points to the add button. When
                // disabled, the add button is hidden as well.
                if (factory.enabled) {
                    viewNoData.setContent(
                            R.drawable.var_panel_info_empty_01,
                            ResourceUtils.getS(R.string.feature_disabled),
                            ResourceUtils.getSwithImage(R.string.pref_auto_zoom_no_definitions_X, R.drawable.ic_add))

                    // add add button
                    fabAdd.showM()

                } else {
                    viewNoData.setContent(
                            R.drawable.var_panel_info_empty_01,
                            ResourceUtils.getS(R.string.feature_disabled),
                            ResourceUtils.getS(R.string.pref_auto_zoom_disabled_desc))

                    // hide add button
                    fabAdd.hideM()
                }
            }


            // show/hide add controllers
            if (showAdd) {
                // The speed field and confirm button appear only while a pending item exists.
                etSpeed.showM(AnimationType.ALPHA)
                btnConfirm.showM(AnimationType.ALPHA)
            } else {
                etSpeed.hideM(AnimationType.ALPHA)
                btnConfirm.hideM(AnimationType.ALPHA)
            }
        }

        /**
         * A speed of -1.0 marks that no speed has been entered yet. It can never equal a stored
         * speed, because confirm rejects negative values.
         */
        private fun setCurrentZoomItem() {
            // handle currently selected scale
            val scale = mapFragment.mapContent().scale().resolution()

            // highlight this as current item
            setSelectedItem(SpeedScale(-1.0, scale))
        }

        /**
         * Every selection change rebuilds the list, which re-highlights rows, zooms the map and
         * toggles the editors.
         */
        private fun setSelectedItem(item: SpeedScale?) {
            // store current scale
            selectedItem = item

            // refresh list
            refreshList()
        }

        /**
         * Clearing the selection before refreshList hides the editors and removes the highlight
         * from the new row.
         */
        private fun addParameter(speed: Double, scale: Double) {
            // insert item
            factory.insertSpeed(speed, scale)

            // remove selected item and refresh list
            selectedItem = null
            refreshList()

            // open keyboard
            KeyboardHelper.show(etSpeed)
        }

        /**
         * The confirm button passes refresh as false because addParameter refreshes right
         * afterwards. Row delete buttons pass true.
         */
        private fun removeItem(item: SpeedScale, refresh: Boolean) {
            // safely remove item
            factory.removeSpeedAt(item.speed)

            // remove selected?
            if (item == selectedItem) {
                selectedItem = null
            }

            // refresh list
            if (refresh) {
                refreshList()
            }
        }


        // INNER CLASSES

        private class ItemViewHolder(view: View) : RecyclerView.ViewHolder(view) {

            /**
             * Holds the four views that onBindItem fills for one row, all looked up once when the
             * holder is created.
             */
            val layoutBg: LinearLayout = view.findViewById(R.id.linear_layout_bg_clickable)
            val speedView: TextView = view.findViewById(R.id.text_view_speed)
            val scaleView: ScaleView = view.findViewById(R.id.scale_view)
            val deleteButton: ImageButton = view.findViewById(R.id.image_button_delete)
        }

        private inner class ParameterAdapter(
                ctx: Context,
                items: MutableList<SpeedScale>
        ) : RecyclerAdapterBase(ctx, items) {

            /**
             * The map content is resolved lazily, on the first bind rather than when the adapter
             * is constructed.
             */
            private val mapSourceLazy = lazy { mapFragment.mapContent() }

            private val mapSource: MapContent
                get() = mapSourceLazy.value

            /**
             * Called once per visible row. The values arrive untyped and are cast to
             * ItemViewHolder and SpeedScale, so only these types may be placed in items.
             */
            override fun onBindItem(holder: RecyclerView.ViewHolder, value: Any, position: Int) {
                val vh = holder as ItemViewHolder
                val item = value as SpeedScale
                // update background item
                if (item == selectedItem) {
                    // The highlight relies on data-class equality, so any row with the same speed
                    // and scale as selectedItem is highlighted.
                    vh.itemView.setBackgroundColor(ThemeColors.getSelectedBackground())
                } else {
                    vh.itemView.setBackgroundColor(0x00000000)
                }
                vh.layoutBg.setOnClickListener { setSelectedItem(item) }

                // set speed text
                vh.speedView.text = SpeedEditor.unit.format(item.speed, true)

                // handle scale
                mapSource.getScaleControl().applyScale(item.scale)
                // Each bind first applies the row's scale to the dialog's map content and then
                // measures it, so the row's ScaleView reflects that scale.
                vh.scaleView.setScalePpm(PpmCalculator(mapSource).calculate())

                // remove item
                vh.deleteButton.setOnClickListener { removeItem(item, true) }
            }
            override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
                val view = inflater.inflate(R.layout.pref_auto_zoom_list_item, parent, false)
                return ItemViewHolder(view)
            }
        }

        /**
         * Compared by value through its two fields. This equality is what removeItem and the row
         * highlight rely on.
         */
        data class SpeedScale(val speed: Double, val scale: Double)
    }
}
