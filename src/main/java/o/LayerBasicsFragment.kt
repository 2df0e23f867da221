package o

import android.os.Bundle
import android.view.View
import android.widget.AdapterView
import android.widget.EditText
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.Spinner
import com.dradenia.locus.core.R as CoreR
import com.dradenia.locus.core.gis.R
import o.Geometry.Type as GeomType
import android.widget.TextView as CustomTextView
import app.CrsChooserView as CrsChooser
import app.LayerModel
import app.ReservedColumn as LayerType
import app.LayerPageFragment as BaseFragment
import app.AddLayerFragment as LayerListFragment
import app.refresh
import o.CrsEntity as SpatialRef
import o.RuleSet as LayerStyle

class LayerBasicsFragment : BaseFragment() {
    private lateinit var nameEdit: EditText
    private lateinit var aliasEdit: EditText
    private lateinit var geomNameEdit: EditText
    private lateinit var crsChooser: CrsChooser
    private lateinit var charsetSpinner: Spinner
    private lateinit var featuresNumberText: CustomTextView
    private lateinit var layerStatusSpinner: Spinner
    private lateinit var geomTypeGroup: RadioGroupHelper

    /**
     * Currently selected geometry type
     */
    private val geomType: GeomType?
        get() = when (geomTypeGroup.checkedIndex) {
            // Indices follow the order buttons are added to the group (point, line, polygon), so
            // reordering those adds changes the returned type. Reading back always gives a MULTI
            // type, even for a layer created as single POINT.
            0 -> GeomType.MULTIPOINT
            1 -> GeomType.MULTILINESTRING
            2 -> GeomType.MULTIPOLYGON
            else -> null
        }

    override val layoutId: Int get() = R.layout.layer_basics_fragment

    override fun onViewCreated(savedInstanceState: Bundle?) {
        // observe loading state
        controller.loading.observe(this) { isLoading ->
            if (controller.mode == LayerModel.Type.NEW_EMPTY) {
                // The geometry type is locked during loading only for new empty layers. For
                // imports it stays disabled anyway.
                geomTypeGroup.isEnabled = !isLoading
            }
        }

        // basics name
        nameEdit = requireView().findViewById(R.id.edit_text_name)
        val editNameImageView = requireView().findViewById<ImageButton>(R.id.image_button_edit_name).apply {
            setImageResource(R.drawable.ic_edit)
            setOnClickListener {
                onEditName(this, it)
            }
        }

        // basics alias
        aliasEdit = requireView().findViewById(R.id.edit_text_alias)
        if (controller.mode == LayerModel.Type.DISPLAY) {
            // In display mode an empty alias shows nothing instead of the hint.
            aliasEdit.hint = null
        }
        val clearAliasImageView = requireView().findViewById<ImageButton>(R.id.image_button_clear_alias)
        val editAliasImageView = requireView().findViewById<ImageButton>(R.id.image_button_edit_alias)
        clearAliasImageView.setOnClickListener {
            // Clearing empties the field and then triggers the edit button, which saves the empty
            // alias and closes editing.
            onClearAlias(editAliasImageView, it)
        }
        editAliasImageView.apply {
            setImageResource(R.drawable.ic_edit)
            setOnClickListener {
                onEditAlias(clearAliasImageView, editAliasImageView, it)
            }
        }

        // basics encoding
        charsetSpinner = requireView().findViewById(R.id.spinner_charset_encoding)

        // basics type
        val geomTypePoint = requireView().findViewById<RadioButton>(R.id.radio_button_geom_point)
        val geomTypeLine = requireView().findViewById<RadioButton>(R.id.radio_button_geom_line)
        val geomTypePolygon = requireView().findViewById<RadioButton>(R.id.radio_button_geom_polygon)
        geomTypeGroup = RadioGroupHelper().apply {
            // This order must match the index mapping in the geomType getter and the select()
            // calls below.
            add(geomTypePoint)
            add(geomTypeLine)
            add(geomTypePolygon)
        }

        // basic crs
        crsChooser = requireView().findViewById(R.id.crs_choose_view)

        // layer status
        layerStatusSpinner = requireView().findViewById(R.id.spinner_layer_status)

        // use pre-defined CRS for imported CSV files, otherwise the layer's or provider's default one
        val crsCode = if (controller.mode == LayerModel.Type.NEW_IMPORT
                && StringMatcher.endsWith(FileUtils2.getExtension(controller.file), "csv")
                && AppSettings.getInt(R.integer.param_default_csv_layer_import_crs) != 0) {
            // Zero means no preset CRS for CSV import, so the layer's or provider's CRS is used
            // instead.
            AppSettings.getInt(R.integer.param_default_csv_layer_import_crs)
        } else {
            controller.data.geomInfo?.crs ?: controller.provider.defaultCrs
        }
        crsChooser.setCrs(crsCode)

        // basics geom type
        geomNameEdit = requireView().findViewById(R.id.edit_text_geom_name)
        // The geometry column name is read-only here, but its text is still written back in
        // updateLayerName.
        geomNameEdit.isEnabled = false

        // setup values
        nameEdit.setText(controller.data.layerName)
        aliasEdit.setText(controller.data.alias)

        // setup charset
        model.setupCharset(charsetSpinner, controller.data.charset)

        // setup status
        setupStatusSpinner(layerStatusSpinner)

        // geom type
        val (layerName, geomType) = if (controller.data.geomInfo!!.geomColumnIndex >= 0) {
            // Assumes geomInfo is present and has a geometry type whenever a geometry column
            // exists. Without a column, the name falls back to the GEOMETRY enum name and the type
            // to POINT.
            controller.data.geomInfo!!.getColumnName(controller.data.geomInfo!!.geomColumnIndex) to controller.data.geomInfo!!.geomType!!
        } else {
            LayerType.GEOMETRY.name to GeomType.POINT
        }
        geomNameEdit.setText(layerName)
        when (geomType) {
            // Single and multi variants share one button, but the controller keeps the exact
            // loaded type until the user changes it.
            GeomType.POINT, GeomType.MULTIPOINT -> geomTypeGroup.select(0)
            GeomType.LINESTRING, GeomType.MULTILINESTRING -> geomTypeGroup.select(1)
            GeomType.POLYGON, GeomType.MULTIPOLYGON -> geomTypeGroup.select(2)
            else -> {}
        }
        model.controller.geomType = geomType

        // init model values
        model.refreshLayer()

        // add listener for geometry type changes
        geomTypeGroup.setOnCheckedChange {
            onGeomTypeChanged(it)
        }

        // hide edit buttons by default
        ViewHelper.hide(editNameImageView)
        ViewHelper.hide(editAliasImageView)

        when (controller.mode) {
            LayerModel.Type.DISPLAY -> {
                // disable all items
                LayerViewUtils.setDisplayMode(requireView(), false)
                // enable only own items
                editNameImageView.isEnabled = true
                editAliasImageView.isEnabled = true
                if (controller.provider.accessMode.isEditable) {
                    ViewHelper.show(editNameImageView)
                    ViewHelper.show(editAliasImageView)
                } else {
                    ViewHelper.hide(editNameImageView)
                    ViewHelper.hide(editAliasImageView)
                }
                // enable status for full editing
                layerStatusSpinner.isEnabled = controller.provider.accessMode == LayerAccess.Mode.FULL
            }
            LayerModel.Type.NEW_IMPORT -> {
                // disable geometry type change for import
                geomTypeGroup.isEnabled = false
            }
            else -> {}
        }

        // define visibility of "features number" element
        if (AppSettings.getBool(R.bool.param_show_features_count_in_layer_settings)
                && controller.mode == LayerModel.Type.DISPLAY) {
            ViewHelper.show(requireView().findViewById<LinearLayout>(R.id.linear_layout_features_number))
            val featuresNumber = controller.data.featuresNumber
            featuresNumberText = requireView().findViewById(R.id.text_features_number)
            // A negative count means unknown and is shown as empty text.
            featuresNumberText.text = if (featuresNumber >= 0) featuresNumber.toString() else ""
        }

        // hide alias when not supported
        if (!AppSettings.getBool(R.bool.param_support_alias)) {
            ViewHelper.hide(requireView().findViewById(R.id.alias))
        }
    }

    /**
     * User wants to edit basic name.
     */
    private fun onEditName(imageView: ImageButton, view: View) {
        if (nameEdit.isEnabled) {
            // edit is active, validate and save value
            val name = StringUtils.getValidValue(nameEdit) ?: return
            // Edit mode ends only when the provider accepts the new name. On failure the field
            // stays editable.
            if (controller.provider.updateName(controller.data, name)) {
                nameEdit.isEnabled = false
                imageView.setImageResource(R.drawable.ic_edit)
            }
        } else {
            // start edit
            nameEdit.isEnabled = true
            imageView.setImageResource(R.drawable.ic_ok)
        }
    }

    /**
     * User wants to clear alias.
     */
    private fun onClearAlias(editImageView: ImageButton, view: View) {
        // clear value
        aliasEdit.setText("")

        // finish editing of alias
        editImageView.callOnClick()
    }

    /**
     * User wants to edit basic alias.
     */
    private fun onEditAlias(clearImageView: ImageButton, imageView: ImageButton, view: View) {
        if (aliasEdit.isEnabled) {
            // edit is active, change mode and save value
            controller.data.setAlias(aliasEdit.text.toString())
            aliasEdit.isEnabled = false
            ViewHelper.hide(clearImageView)
            imageView.setImageResource(R.drawable.ic_edit)
        } else {
            // start edit
            aliasEdit.isEnabled = true
            // The clear button is offered only when there is a non-blank alias to clear.
            if (!StringUtils.isBlank(aliasEdit.text)) {
                // alias defined, allow clearing it
                clearImageView.isEnabled = true
                ViewHelper.show(clearImageView)
            }
            imageView.setImageResource(R.drawable.ic_ok)
        }
    }

    /**
     * When geometry type was changed, update the layer's geometry type and,
     * for new layers, its basic style.
     */
    private fun onGeomTypeChanged(view: View) {
        val geomType = this.geomType
        if ((model.controller.mode == LayerModel.Type.NEW_EMPTY ||
                        model.controller.mode == LayerModel.Type.NEW_IMPORT)
                && geomType != null) {
            // Only new layers get a basic style for the new type. Existing layers keep their
            // style, and nothing changes while no button is selected.
            model.controller.data.setStyle(GeomTypeMapper.BASIC.create().invoke(geomType) as LayerStyle)
        }
        // Stores null when no button is selected.
        model.controller.geomType = geomType
        model.refreshLayer()
    }

    /**
     * Create and setup layer status spinner.
     */
    private fun setupStatusSpinner(spinner: Spinner) {
        // define items to show
        val items = arrayListOf<StatusItem>().apply {
            add(StatusItem(0) {
                it.titleRes = R.string.layer_status_editable
                it.iconRes = CoreR.drawable.ic_edit_square
            })
            add(StatusItem(1) {
                it.titleRes = R.string.layer_status_readonly
                it.iconRes = R.drawable.ic_read_only
            })
            add(StatusItem(2) {
                it.titleRes = R.string.layer_status_locked
                it.iconRes = R.drawable.ic_lock
            })
        }

        // update adapter and set filter change listener
        spinner.adapter = LayerStatusAdapter(spinner.context, items)
        spinner.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                // Skips the selection callback when the position already matches the current
                // status, such as the one after setSelection. This avoids a redundant write and
                // list refresh.
                if (position != controller.data.status.ordinal) {
                    // The item position is used as the Status ordinal, so item order must follow
                    // the Status declaration order.
                    controller.data.status = LayerData.Status.values()[position]

                    // update layer list
                    val fragment = model.fragments().findTab(2L) as? LayerListFragment
                    fragment?.refresh()
                }
            }

            override fun onNothingSelected(parent: AdapterView<*>?) {}
        }

        // set selected mode
        val value = controller.data.status
        // Items are indexed by ordinal, so for a status with ordinal 1 the read-only item is
        // selected.
        val option =  items[value.ordinal]
        val index = items.indexOfFirst { it.toString() == option.toString() }
        spinner.setSelection(if (index < 0) -1 else index)
    }

    /**
     * Check fragment values and returns name if is defined.
     */
    fun readName(withNull: Boolean): String? {
        return StringUtils.getValue(nameEdit, withNull)
    }

    /**
     * Returns current spatial reference from fragment.
     */
    val spatialRef: SpatialRef?
        get() = crsChooser.getSpatialRef()

    /**
     * Save name values into layer data.
     */
    fun saveChanges() {
        // save name
        val name = readName(false) ?: ""
        // An empty field is saved as an empty name rather than null.
        controller.data.setName(name)

        // save plain layer name
        if (controller.mode != LayerModel.Type.DISPLAY) {
            controller.data.setLayerName(name)
        }

        // update values
        updateLayerName()
    }

    /**
     * Save alias value without full validation.
     */
    fun saveAlias() {
        controller.data.setAlias(aliasEdit.text.toString())
    }

    /**
     * Update geometry column name and type of the layer according to the current values.
     */
    fun updateLayerName() {
        val geomInfo = controller.data.geomInfo!!
        // A new empty layer takes the selected type; others keep the exact type kept by the
        // controller, falling back to the layer's own type.
        val geomType = (if (controller.mode == LayerModel.Type.NEW_EMPTY) this.geomType else null)
            ?: model.controller.geomType ?: geomInfo.geomType ?: return
        geomInfo.setGeomColumn(geomNameEdit.text.toString(), geomType)
    }
}
