/*
 * Shows and edits a layer's basic settings (name, charset, CRS, status, geometry column and
 * geometry type), reading from and writing to the layer held by the shared view model. setupViews
 * wires the views, fills them from the layer, and then enables or disables them according to the
 * mode: NEW_EMPTY, NEW_IMPORT or DISPLAY. Clicking a geometry radio button adds a default geometry
 * to new layers and asks the activity to reload the pager data. Changing the status spinner writes
 * the status and refreshes the attributes page. saveLayerName pushes the edited name and geometry
 * column back into the layer.
 */
package com.dradenia.locus.gis.gui.layerDb

import android.os.Bundle
import android.view.View
import android.widget.AdapterView
import android.widget.EditText
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.Spinner
import androidx.lifecycle.Observer
import com.dradenia.locus.core.gis.R
import o.AnimationUtils
import app.CrsChooseView
import o.FabHelper
import app.FeaturesNumberView
import o.FileUtils
import app.Geometry.GeomType
import app.ListSpinnerAdapter
import o.Layer.LayerStatus
import app.LayerDbActivity
import app.LayerGeometry
import app.Project
import app.RadioGroupSet
import app.ResourceStrings
import o.SpinnerItem
import app.StringUtils as AppStringUtils
import o.ResourceUtils
import o.StringUtils

import app.DefaultValues
import app.Crs
import app.textOrNull
import app.validText

class DetailsFragment : BaseFragment() {

    private lateinit var charsetSpinner: Spinner

    private lateinit var layerNameEdit: EditText
    private lateinit var geomColumnEdit: EditText

    private lateinit var crsView: CrsChooseView
    private lateinit var layerModeSpinner: Spinner
    private lateinit var geomRadioGroup: RadioGroupSet

    /** Shows number of features in the layer */
    private lateinit var featuresNumberText: FeaturesNumberView

    override val layoutResource: Int
        get() = R.layout.layer_basics_fragment

    override fun setupViews(bundle: Bundle?) {

        // ** Setup views **

        viewModel.lockedLiveData.observe(this, Observer { isLocked ->
            if (viewModel.getMode() == LayerDbActivity.Mode.NEW_EMPTY) {
                // Only in NEW_EMPTY mode does the lock state toggle the geometry choice. In other
                // modes the group's enabled state is set later in setupViews.
                geomRadioGroup.setEnabled(!isLocked)
            }
        })

        // basic text box - layer name
        layerNameEdit = baseView.findViewById(R.id.edit_text_name)
        // The button toggles the name field. The first press enables it and shows the OK icon. The
        // second press renames the layer through the project and returns to read-only only if the
        // rename succeeds.
        val editNameButton = baseView.findViewById<ImageButton>(R.id.image_button_edit_name)!!
        editNameButton.setImageResource(R.drawable.ic_edit)
        editNameButton.setOnClickListener {
            if (layerNameEdit.isEnabled) {
                // Invalid text ends the click here, so the field stays editable.
                val newName = layerNameEdit.validText() ?: return@setOnClickListener
                if (viewModel.getProject().renameLayer(viewModel.getLayer(), newName)) {
                    layerNameEdit.isEnabled = false
                    editNameButton.setImageResource(R.drawable.ic_edit)
                }
            } else {
                layerNameEdit.isEnabled = true
                editNameButton.setImageResource(R.drawable.ic_ok)
            }
        }

        // charset spinner
        charsetSpinner = baseView.findViewById(R.id.spinner_charset_encoding)

        // initialize radio group for geometry type selection
        val buttonPoint = baseView.findViewById<RadioButton>(R.id.radio_button_geom_point)
        val buttonLine = baseView.findViewById<RadioButton>(R.id.radio_button_geom_line)
        val buttonPolygon = baseView.findViewById<RadioButton>(R.id.radio_button_geom_polygon)
        // The group's indices follow the add order: 0 is point, 1 is line, 2 is polygon. Both
        // check() below and selectedGeomType depend on this order.
        geomRadioGroup = RadioGroupSet()
        geomRadioGroup.add(buttonPoint)
        geomRadioGroup.add(buttonLine)
        geomRadioGroup.add(buttonPolygon)
        geomRadioGroup.setOnClickListener {
            // The getter maps radio indices to MULTI types, so it is the combined cases below that
            // match. geomType is null when nothing is checked. The data load at the end of this
            // listener runs in every mode, even with a null type.
            val geomType = selectedGeomType

            // add default geometry of the selected type if the layer has none yet
            if (act.getModel().getMode() == LayerDbActivity.Mode.NEW_EMPTY ||
                act.getModel().getMode() == LayerDbActivity.Mode.NEW_IMPORT) {
                if (geomType != null) {
                    when (geomType) {
                        GeomType.POINT, GeomType.MULTIPOINT -> {
                            // A default geometry is added only when the layer has none of that
                            // kind, so repeated clicks don't add duplicates.
                            if (act.getModel().getLayer().geometries.points.isEmpty()) {
                                act.getModel().getLayer().addGeometry(LayerGeometry.createPoint())
                            }
                        }

                        GeomType.LINESTRING, GeomType.MULTILINESTRING -> {
                            if (act.getModel().getLayer().geometries.lines.isEmpty()) {
                                act.getModel().getLayer().addGeometry(LayerGeometry.createLine())
                            }
                        }

                        GeomType.POLYGON, GeomType.MULTIPOLYGON -> {
                            if (act.getModel().getLayer().geometries.polygons.isEmpty()) {
                                act.getModel().getLayer().addGeometry(LayerGeometry.createPolygon())
                            }
                        }

                        else -> {
                        }
                    }
                }
            }

            // load data
            act.loadDataForFragmentInPager(geomType)
        }

        // set coordinate system
        crsView = baseView.findViewById(R.id.crs_choose_view)
        // For a new import of a csv file, the CRS comes from the configured default when that
        // value is non-zero. Other imports use the project's CRS. For example, a csv import with
        // the default set to 0 falls back to the project CRS. Existing layers use the CRS from
        // their scheme.
        if (viewModel.getMode() == LayerDbActivity.Mode.NEW_IMPORT) {
            if (StringUtils.isEqual(FileUtils.getType(viewModel.getSourceFile()), "csv") &&
                ResourceUtils.getInt(R.integer.param_default_csv_layer_import_crs) != 0) {
                crsView.setCrs(ResourceUtils.getInt(R.integer.param_default_csv_layer_import_crs))
            } else {
                crsView.setCrs(viewModel.getProject().crs)
            }
        } else {
            // The scheme!! assertion throws if the layer has no scheme.
            crsView.setCrs(viewModel.getLayer().scheme!!.crsCode)
        }

        geomColumnEdit = baseView.findViewById(R.id.edit_text_geom_name)
        // The geometry column name is shown but cannot be edited. saveGeomColumn still writes this
        // text back.
        geomColumnEdit.isEnabled = false

        // ** Load layer info **

        // set basic name
        layerNameEdit.setText(viewModel.getLayer().name)

        // set charset encoding
        act.setupCharsets(
            charsetSpinner,
            viewModel.getLayer().charset)

        // set layer mode
        layerModeSpinner = baseView.findViewById(R.id.spinner_layer_status)
        setupLayerStatusSpinner(layerModeSpinner)

        // set GeomCol and selected geometry
        val geomName: String
        val geomTypeFound: GeomType
        // A negative geometryIndex means the scheme has no geometry column. In that case the field
        // shows the default column name and point is preselected.
        if (viewModel.getLayer().scheme!!.geometryIndex >= 0) {
            geomName = viewModel.getLayer().scheme!!.getFieldName(
                viewModel.getLayer().scheme!!.geometryIndex)
            geomTypeFound = viewModel.getLayer().scheme!!.geometryType
        } else {
            geomName = DefaultValues.geomColumn.defaultName()
            geomTypeFound = GeomType.POINT
        }
        geomColumnEdit.setText(geomName)
        when (geomTypeFound) {
            GeomType.POINT, GeomType.MULTIPOINT -> {
                // These indices must match the order in which the buttons were added to
                // geomRadioGroup.
                geomRadioGroup.check(0)
            }

            GeomType.LINESTRING, GeomType.MULTILINESTRING -> {
                geomRadioGroup.check(1)
            }

            GeomType.POLYGON, GeomType.MULTIPOLYGON -> {
                geomRadioGroup.check(2)
            }

            else -> {
            }
        }

        // The edit button starts hidden. Only DISPLAY mode with limited project access shows it
        // again.
        FabHelper.hide(editNameButton)

        // ** Setup specific layer on edit or new layer **

        // reset views
        when (viewModel.getMode()) {
            // Imported layers keep the geometry type read from the source, so the choice is
            // locked.
            LayerDbActivity.Mode.NEW_IMPORT -> {
                geomRadioGroup.setEnabled(false)
            }

            LayerDbActivity.Mode.DISPLAY -> {
                // This disables everything under baseView, then re-enables the name button and
                // sets the status spinner from the access level.
                AnimationUtils.setViewsEnabled(baseView, false)
                editNameButton.setEnabled(true)
                if (viewModel.getProject().getAccessLevel().isLimited) {
                    FabHelper.show(editNameButton)
                } else {
                    FabHelper.hide(editNameButton)
                }
                // The spinner is editable only when the access level is exactly FULL.
                layerModeSpinner.setEnabled(viewModel.getProject().getAccessLevel() === Project.Access.FULL)
            }

            else -> {
            }
        }

        // show features count if requested
        if (ResourceUtils.getBool(R.bool.param_show_features_count_in_layer_settings) &&
            viewModel.getMode() == LayerDbActivity.Mode.DISPLAY) {
            (baseView.findViewById<View>(R.id.linear_layout_features_number) as LinearLayout).run {
                FabHelper.show(this)
            }
            // A count of -1 or less shows an empty field. A count of 0 shows "0".
            val featuresCount = viewModel.getLayer().featuresCount
            featuresNumberText = baseView.findViewById(R.id.text_features_number)
            featuresNumberText.setText(
                if (featuresCount > -1) featuresCount.toString() else ""
            )
        }
    }

    /**
     * Setup layer mode spinner
     */
    private fun setupLayerStatusSpinner(spinner: Spinner) {
        // The item order (editable, read-only, locked) must match LayerStatus ordinals, because
        // the listener maps position pos to LayerStatus.values()[pos].
        val items = ArrayList<SpinnerItem>()
        items.add(SpinnerItem(0) {
            setTitle(R.string.layer_status_editable)
            setIcon(com.dradenia.locus.core.R.drawable.ic_edit_square)
        })
        items.add(SpinnerItem(1) {
            setTitle(R.string.layer_status_readonly)
            setIcon(R.drawable.ic_read_only)
        })
        items.add(SpinnerItem(2) {
            setTitle(R.string.layer_status_locked)
            setIcon(R.drawable.ic_lock)
        })
        spinner.adapter = ListSpinnerAdapter(spinner.context, items)
        spinner.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(
                parent: AdapterView<*>,
                view: View?,
                pos: Int,
                id: Long
            ) {
                // Selecting the current status is ignored, so the initial setSelection does not
                // rewrite the status or refresh the attributes page.
                if (pos != viewModel.getLayer().layerStatus.ordinal) {
                    viewModel.getLayer().layerStatus = LayerStatus.values()[pos]
                    (act.pages.getPage(2) as AttributesFragment?)?.refreshAttributes()
                }
            }
            override fun onNothingSelected(parent: AdapterView<*>) {
            }
        }
        // The item for the current status is looked up by ordinal, and then its position is found
        // as the first item with the same toString.
        val selectedItem = items[viewModel.getLayer().layerStatus.ordinal]
        spinner.setSelection(
            items.indexOfFirst {
                it.toString() == selectedItem.toString()
            }
        )
    }

    /**
     * crateIfNull is passed unchanged to textOrNull.
     */
    fun getLayerName(crateIfNull: Boolean): String? {
        return layerNameEdit.textOrNull(crateIfNull)
    }

    val crs: Crs
        get() = crsView.crs

    private val selectedGeomType: GeomType?
        /**
         * @return null means none selected
         */
        get() = when(geomRadioGroup.checkedIndex()) {
            // Any other index, such as when no button is checked, yields null.
            0 -> GeomType.MULTIPOINT
            1 -> GeomType.MULTILINESTRING
            2 -> GeomType.MULTIPOLYGON
            else -> null
        }

    fun saveLayerName() {
        // A null name is stored as an empty string.
        val layerName = `getLayerName`(false) ?: ""
        viewModel.getLayer().name = layerName
        // The display name changes only outside DISPLAY mode.
        if (viewModel.getMode() != LayerDbActivity.Mode.DISPLAY) {
            viewModel.getLayer().setDisplayName(layerName)
        }
        // Saving the name also saves the geometry column, so callers need only this one method.
        saveGeomColumn()
    }

    fun saveGeomColumn() {
        val geomType = selectedGeomType
        // The column text and the selected type are written into the scheme. A null type is passed
        // when no button is checked.
        viewModel.getLayer().scheme!!.updateGeomColumn(geomColumnEdit.text.toString(), geomType)
    }
}
