/*
 * Edits how a layer draws map labels: whether they are shown, which scheme attribute supplies the
 * text, text size and color, and optional outline and background colors. setupViews builds every
 * picker from the current model.layer values, then refreshLabelPanel sets the top toggle and fills
 * the attribute spinner. Pickers and check-boxes write straight into model.layer. The top toggle
 * and the spinner write labelAttribute, where an empty string means labels are off, and then call
 * updateControls to re-derive visibility and enabled states.
 */
package com.dradenia.locus.gis.gui.layerDb

import android.app.Activity
import android.content.Context
import android.os.Bundle
import android.view.View
import android.widget.AdapterView
import android.widget.CheckBox
import android.widget.CompoundButton
import android.widget.LinearLayout
import android.widget.Spinner
import com.dradenia.android.library.core.gui.listTools.BaseAdapterSpinner
import common.ListItemParams
import com.dradenia.locus.core.gis.R
import o.AnimationUtils
import common.ColorPicker
import common.LessMorePicker
import o.ResourceUtils
import o.SchemeAttribute
import common.SwitchWrapper
import kotlin.math.max

/**
 * The fragment is the single listener for all pickers, so onSizeChanged and onColorChanged tell
 * the pickers apart by reference.
 */
class LabelsFragment : BaseFragment(), LessMorePicker.ValueChangeListener, ColorPicker.ColorChangeListener {

    /** Layout with main content. */
    private lateinit var llLayoutContent: LinearLayout

    /** Main toggle for labels panel. */
    private lateinit var togglePanelTop: SwitchWrapper

    /** Combo-box with list of fields that can be displayed as map label. */
    private lateinit var spLabelOnMap: Spinner

    /** Picker with text size on main view. */
    private lateinit var pSize: LessMorePicker

    /** Picker with label text color. */
    private lateinit var cpText: ColorPicker

    /** Check-box for handling outline draw state. */
    private lateinit var chbOutline: CheckBox

    /** Picker with outline color. */
    private lateinit var cpOutline: ColorPicker

    /** Check-box for handling background draw state. */
    private lateinit var chbBackground: CheckBox

    /** Picker with label background color. */
    private lateinit var cpBackground: ColorPicker

    override val layoutResource: Int
        get() = R.layout.layer_labels_fragment

    /** The labels of the screen's layer. */
    private val model get() = viewModel.labels

    override fun setupViews(savedInstanceState: Bundle?) {
        initViews()

        // check if we can continue
        if (!this::spLabelOnMap.isInitialized) return

        // This runs only after initViews has set spLabelOnMap.
        refreshLabelPanel()
    }

    //##############################################################################################
    // LOGIC METHODS
    //##############################################################################################

    private fun initViews() {
        // get base layout
        llLayoutContent = baseView.findViewById(R.id.linear_layout_content)

        // init main panel for displaying labels
        togglePanelTop = SwitchWrapper(llLayoutContent).apply {
            setTitle(R.string.attr_display_labels)
            build()
            // Toggling writes labelAttribute through onToggleTopLabelsEnabled: either the
            // spinner's current attribute or nothing.
            setOnCheckedChangeListener(this@LabelsFragment::onToggleTopLabelsEnabled)
        }

        // combo-box with label attributes
        spLabelOnMap = llLayoutContent.findViewById(R.id.spinner_label_on_map)

        // init size picker
        pSize = LessMorePicker(
                llLayoutContent.findViewById(R.id.panel_less_more_picker_text_size),
                ResourceUtils.getString(R.string.text_size)).apply {
            // Size is limited to 8..30 in whole steps and starts at the stored size, for example
            // 12.0f starts at 12. onSizeChanged turns the picked Double back into a Float.
            setup(8.0, 30.0, 1.0, model.layer.size.toDouble(), LessMorePicker.PickerType.INTEGER)
            setValueChangeListener(this@LabelsFragment)
        }

        // text color panel
        cpText = ColorPicker(
                llLayoutContent.findViewById(R.id.panel_color_picker_text_color),
                ResourceUtils.getString(com.dradenia.locus.core.R.string.text_color),
                model.layer.textColor).apply {
            setColorChangeListener(this@LabelsFragment)
        }

        // outline color panel
        run {
            val llOutline = llLayoutContent.findViewById<LinearLayout>(R.id.linear_layout_draw_outline)
            chbOutline = llOutline.findViewById<CheckBox>(R.id.check_box_draw_outline).apply {
                // The picker is passed as a lambda because cpOutline is assigned only below.
                // Reading the lateinit here would throw, but by the time the box is toggled it
                // exists.
                CheckBtnColorPickerBinder.addCheckBtnColorPickerListener(
                        this,
                        { cpOutline },
                        { model.layer.outlineEnabled = it }
                )
            }
            // The picker shares the check-box's container and has no title.
            cpOutline = ColorPicker(llOutline, null, model.layer.outlineColor).apply {
                setColorChangeListener(this@LabelsFragment)
            }
        }

        // background color panel
        run {
            val llBackground = llLayoutContent.findViewById<LinearLayout>(R.id.linear_layout_draw_background)
            chbBackground = llBackground.findViewById<CheckBox>(R.id.check_box_draw_background).apply {
                // The same deferred lookup is used as for the outline, since cpBackground is
                // assigned afterwards.
                CheckBtnColorPickerBinder.addCheckBtnColorPickerListener(
                        this,
                        { cpBackground },
                        { model.layer.backgroundEnabled = it }
                )
            }
            cpBackground = ColorPicker(llBackground, null, model.layer.backgroundColor).apply {
                setColorChangeListener(this@LabelsFragment)
            }
        }
    }

    /**
     * Public, so it guards on cpBackground, the last view initViews assigns. The toggle is set
     * before the spinner is filled, so the updateControls call at the end of initLabelSpinner
     * reads the new state.
     */
    fun refreshLabelPanel() {
        // check if it is initialized
        if (!this::cpBackground.isInitialized) return

        // set panel enabled
        togglePanelTop.setChecked(!model.layer.labelAttribute.isBlank())

        // init spinner
        initLabelSpinner()
    }

    /**
     * Setting isChecked fires the binder listener only on a real change, which rewrites the same
     * model value. The lines below then override the picker state with the panel state. For
     * example, with outlineEnabled true but the panel off, cpOutline ends disabled.
     */
    private fun updateControls() {
        // check initialization of basic views
        if (!this::cpBackground.isInitialized) return

        // update panel states
        val isPanelEnabled = togglePanelTop.isChecked
        // The content layout is shown or hidden to follow the top toggle.
        AnimationUtils.setVisibleAnimated(llLayoutContent, isPanelEnabled)

        // update main toggle
        togglePanelTop.isEnabled = true

        // update controls
        chbOutline.isChecked = model.layer.outlineEnabled
        chbBackground.isChecked = model.layer.backgroundEnabled
        cpOutline.isEnabled = chbOutline.isChecked && isPanelEnabled
        cpBackground.isEnabled = chbBackground.isChecked && isPanelEnabled
    }

    private fun onToggleTopLabelsEnabled(compoundButton: CompoundButton, isEnabled: Boolean) {
        // check if initialized
        if (!this::spLabelOnMap.isInitialized) return
        // Returns when the adapter is null or has no items, so no attribute is written before
        // fillLabelSpinner has run.
        if (spLabelOnMap.adapter?.isEmpty != false) return

        // check if it is enabled / disabled
        val label = if (isEnabled) {
            // get selected attribute
            val spinnerAdapter = spLabelOnMap.adapter as BaseAdapterSpinner
            // max turns INVALID_POSITION (-1) into the first item. A missing or
            // non-SchemeAttribute value yields null, which clears the label.
            spinnerAdapter.getItem(max(0, spLabelOnMap.selectedItemPosition))?.value as? SchemeAttribute
        } else null

        // update label
        applyLabelAttribute(label)

        // update controls
        updateControls()
    }

    private fun applyLabelAttribute(attr: SchemeAttribute?) {
        // A null attribute stores "", which refreshLabelPanel later reads as labels off.
        model.layer.labelAttribute = attr?.getName() ?: ""
    }

    private fun initLabelSpinner() {
        // listen for changes
        spLabelOnMap.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            // The listener is set before the spinner is filled, so the initial selection also
            // arrives here. With the toggle on, it re-stores the same attribute, or the first one
            // if the stored name was not found. With the toggle off it does nothing, which keeps
            // labelAttribute empty.
            override fun onItemSelected(parent: AdapterView<*>, view: View?, position: Int, id: Long) {
                // check panel state
                if (!togglePanelTop.isChecked) return

                // get selected attribute
                val spinnerAdapter = spLabelOnMap.adapter as BaseAdapterSpinner
                // The item at the position is read as a SchemeAttribute, and any other value
                // yields null, which clears the label.
                val selAttr = spinnerAdapter.getItem(position)?.value as? SchemeAttribute

                // update label
                applyLabelAttribute(selAttr)

                // update controls
                updateControls()
            }

            override fun onNothingSelected(parent: AdapterView<*>) {
            }
        }

        // fill spinner values
        fillLabelSpinner(spLabelOnMap, model.layer.labelAttribute)

        // refresh all controls
        updateControls()
    }

    private fun fillLabelSpinner(spinner: Spinner, selAttrId: String) {
        // prepare list of values
        val list = model.layer.scheme!!.getAttributes(false).mapIndexed { index, schemeAttribute ->
            ListItemParams(index.toLong()) {
                label = schemeAttribute.getAlias()
                value = schemeAttribute
            }
        }

        // set adapter
        spinner.adapter = BaseAdapterSpinner(act as Context, ArrayList(list))

        // set attribute value
        if (list.isNotEmpty()) {
            // indexOfFirst gives -1 when no name matches selAttrId, for example "" while labels
            // are off, and max maps that to the first attribute.
            spinner.setSelection(max(0, list.indexOfFirst { (it.value as? SchemeAttribute)?.getName() == selAttrId }))
        }
    }

    //##############################################################################################
    // LISTENERS
    //##############################################################################################

    override fun onSizeChanged(picker: LessMorePicker, newSize: Double) {
        // Identity check so that only the size picker updates the size.
        if (pSize === picker) {
            model.layer.size = newSize.toFloat()
        }
    }

    override fun onColorChanged(picker: ColorPicker, newColor: Int) {
        // A picker matching none of the three is ignored, since there is no else branch.
        when {
            cpText === picker -> model.layer.textColor = newColor
            cpOutline === picker -> model.layer.outlineColor = newColor
            cpBackground === picker -> model.layer.backgroundColor = newColor
        }
    }
}
