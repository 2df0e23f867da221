/*
 * Builds the line-style editor: it inflates the layout, gets a StyleLineViewModel and connects an
 * outline switch, dash and unit spinners, and width and color pickers to the model's setters. Each
 * control starts from the model's current values. Watching showOutline rebuilds and animates the
 * outline panel, and watching styleChanged redraws the preview and then calls commitStyle. Every
 * control writes only to the model, and the preview redraws only after styleChanged turns true.
 * The host activity must be a LayerImportActivity, or the cast in onCreateView fails.
 */
package com.dradenia.locus.gis.gui.layerDb

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.CompoundButton
import android.widget.Spinner
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import com.dradenia.android.library.core.gui.FragmentEx
import com.dradenia.locus.core.gis.R
import app.LayerImportActivity as LayerDbDetailsActivity
import common.ColorPicker
import o.AnimationUtils
import o.Geometry
import common.LessMorePicker
import o.ListSpinnerAdapter
import o.MapThemeListView
import common.OutlineContainer
import o.SpinnerItem
import o.ResourceUtils

import common.StyleLineViewModel
import common.StyleModelFactory
import o.StylePreviewView
import common.SwitchWrapper

class StyleLineFragment: FragmentEx() {

    /**
     * Assigned in onCreateView. Any use of this or the view fields before then throws because they
     * are lateinit.
     */
    private lateinit var model: StyleLineViewModel

    private lateinit var preview: StylePreviewView
    private lateinit var outlineContainer: OutlineContainer

    private lateinit var toggleOutline: SwitchWrapper
    private lateinit var spinnerDash: Spinner
    private lateinit var spinnerUnits: Spinner
    private lateinit var pickerWidth: LessMorePicker
    private lateinit var pickerColor: ColorPicker

    private lateinit var spinnerOutlineUnits: Spinner
    private lateinit var pickerOutlineWidth: LessMorePicker
    private lateinit var pickerOutlineColor: ColorPicker

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        super.onCreateView(inflater, container, savedInstanceState)
        val view = inflater.inflate(R.layout.layer_style_line_fragment, container, false)

        val host = (activity as LayerDbDetailsActivity)
        // The factory wraps the activity-level view model, while the line model itself lives in
        // this fragment's own viewModelStore.
        val factory = StyleModelFactory(lib.ModelProvider(host).get(lib.ActivityViewModel::class.java))
        this.model = ViewModelProvider(viewModelStore, factory).get(StyleLineViewModel::class.java)

        preview = view.findViewById(R.id.view_preview)

        // Outline layer switch
        outlineContainer = view.findViewById(R.id.outline_container)
        toggleOutline = view.findViewById<View>(R.id.toggle_outline).let {
            val toggle = SwitchWrapper(it)
            toggle.setTitle(com.dradenia.locus.core.R.string.outline)
            // A null showOutline value counts as unchecked.
            toggle.setChecked(model.showOutline.value == true)
            toggle.setOnCheckedChangeListener(object : CompoundButton.OnCheckedChangeListener {
                override fun onCheckedChanged(buttonView: CompoundButton, isChecked: Boolean) {
                    // The switch only tells the model. Showing or hiding the outline panel happens
                    // in the showOutline observer below.
                    model.setOutlineEnabled(isChecked)
                }
            })
            toggle
        }

        // Spinner for line style
        spinnerDash = view.findViewById(R.id.spinner_dash)
        spinnerDash.adapter = object : ListSpinnerAdapter<SpinnerItem>(requireContext(), model.getDashItems()) {
            override fun onBind(view: MapThemeListView, item: SpinnerItem, position: Int) {
                // Every dash row gets the same display mode, whatever its item or position.
                view.setDisplayMode(3)
            }
        }
        spinnerDash.setOnItemSelectedListener(object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                // The dash is picked by its list position. The units spinners pass the item id
                // instead.
                model.selectDash(position)
            }

            override fun onNothingSelected(parent: AdapterView<*>?) {
            }
        })
        // The listener is attached before the selection is set, so the model can be told of the
        // initial dash index as well.
        spinnerDash.setSelection(model.dashIndex)

        // Spinner for units
        spinnerUnits = view.findViewById(R.id.spinner_size_units)
        spinnerUnits.isEnabled = true
        spinnerUnits.adapter = ListSpinnerAdapter(requireContext(), model.getUnitItems())
        spinnerUnits.setOnItemSelectedListener(object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                // The starting selection below uses the mode's enum ordinal as a list position.
                // The unit items must therefore be listed in enum order for the two to agree.
                model.selectUnits(id.toInt())
            }

            override fun onNothingSelected(parent: AdapterView<*>?) {}
        })
        spinnerUnits.setSelection(model.line.mode.ordinal)

        pickerWidth = view.findViewById<View>(R.id.panel_less_more_line_width).let {
            LessMorePicker(it, ResourceUtils.getString(R.string.width)).apply {
                // The width has no upper bound other than Double.MAX_VALUE, steps by 1 and is
                // shown as an integer. It starts from the float stroke width widened to a double
                // and goes back to the model as a float.
                setup(
                    0.0, Double.MAX_VALUE, 1.0,
                    model.line.stroke.strokeWidth.toDouble(),
                    LessMorePicker.PickerType.INTEGER
                )
                setValueChangeListener(object : LessMorePicker.ValueChangeListener {
                    override fun onSizeChanged(picker: LessMorePicker, newSize: Double) {
                        model.setWidth(newSize.toFloat())
                    }
                })
            }
        }

        pickerColor = view.findViewById<View>(R.id.panel_color_picker_base).let {
            ColorPicker(it, ResourceUtils.getString(com.dradenia.locus.core.R.string.color), model.line.stroke.color).apply {
                setColorChangeListener(object : ColorPicker.ColorChangeListener {
                    override fun onColorChanged(picker: ColorPicker, newColor: Int) {
                        model.setColor(newColor)
                    }
                })
            }
        }

        // The outline controls are wired now only if the outline is already on. Otherwise the
        // showOutline observer wires them when the value changes.
        if (model.showOutline.value == true) {
            setupOutlinePanel(view)
        }

        model.showOutline.observe(viewLifecycleOwner, object : Observer<Boolean> {
            override fun onChanged(visible: Boolean) {
                // The panel is rebuilt on every change, even when it is being hidden. The observer
                // also gets the current value once the view lifecycle starts, so an outline that
                // starts on is set up twice.
                setupOutlinePanel(view)
                AnimationUtils.setVisibleAnimated(outlineContainer, visible)
            }
        })

        model.styleChanged.observe(viewLifecycleOwner, object : Observer<Boolean> {
            override fun onChanged(value: Boolean) {
                // A false value is ignored. A true value redraws the preview first and then calls
                // commitStyle.
                if (value) {
                    refreshPreview()
                    model.commitStyle()
                }
            }
        })

        return view
    }

    private fun refreshPreview() {
        // The geometry type is set on every refresh, so the preview always draws the style as a
        // line string.
        preview.setGeomType(Geometry.Type.LINESTRING)
        preview.setStyle(model.style)
        preview.invalidate()
    }

    /**
     * Each call looks up the outline views again and replaces the three outline fields, with new
     * adapters and listeners that write to the model's outline setters.
     */
    private fun setupOutlinePanel(rootView: View) {
        // Spinner for units
        spinnerOutlineUnits = rootView.findViewById(R.id.spinner_outline_size_units)
        spinnerOutlineUnits.isEnabled = true
        spinnerOutlineUnits.adapter = ListSpinnerAdapter(requireContext(), model.getUnitItems())
        spinnerOutlineUnits.setOnItemSelectedListener(object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                model.selectOutlineUnits(id.toInt())
            }

            override fun onNothingSelected(parent: AdapterView<*>?) {
            }
        })
        // The same ordinal-as-position rule as the main units spinner applies here.
        spinnerOutlineUnits.setSelection(model.outline.mode.ordinal)

        pickerOutlineWidth = rootView.findViewById<View>(R.id.panel_less_more_outline_width).let {
            LessMorePicker(it, ResourceUtils.getString(R.string.width)).apply {
                // The same range, step and integer display as the main width picker, starting from
                // the outline stroke width.
                setup(
                    0.0, Double.MAX_VALUE, 1.0,
                    model.outline.stroke.strokeWidth.toDouble(),
                    LessMorePicker.PickerType.INTEGER
                )
                setValueChangeListener(object : LessMorePicker.ValueChangeListener {
                    override fun onSizeChanged(picker: LessMorePicker, newSize: Double) {
                        model.setOutlineWidth(newSize.toFloat())
                    }
                })
            }
        }

        pickerOutlineColor = rootView.findViewById<View>(R.id.panel_color_picker_outline).let {
            ColorPicker(it, ResourceUtils.getString(com.dradenia.locus.core.R.string.color), model.outline.stroke.color).apply {
                setColorChangeListener(object : ColorPicker.ColorChangeListener {
                    override fun onColorChanged(picker: ColorPicker, newColor: Int) {
                        model.setOutlineColor(newColor)
                    }
                })
            }
        }
    }
}
