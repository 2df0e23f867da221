/*
 * Builds the polygon-style editor in the same way as the point editor: a fragment-scoped
 * StylePolygonViewModel comes from a factory built on the activity's repository. The dash spinner,
 * unit spinner, stroke-width picker and fill and stroke color pickers are each seeded from
 * model.polygon or the model's own index. Each one reports changes through a model setter. One
 * observer on model.updated refreshes the preview with polygon geometry and then calls
 * applyChanges.
 */
package com.dradenia.locus.gis.gui.layerDb

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.Spinner
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import com.dradenia.android.library.core.gui.FragmentEx
import com.dradenia.locus.core.gis.R
import app.LayerImportActivity as LayerDbDetailsActivity
import common.ColorPicker
import o.Geometry as GeomType
import common.LessMorePicker
import o.ListSpinnerAdapter
import o.MapThemeListView
import o.ResourceUtils
import o.SpinnerItem
import o.StylePolygonViewModel
import o.StylePolygonViewModelFactory
import o.StylePreviewView

class StylePolygonFragment : FragmentEx() {

    // view model with styles
    private lateinit var model: StylePolygonViewModel

    // style preview
    private lateinit var preview: StylePreviewView

    // spinner with dashes
    private lateinit var spinnerDash: Spinner
    /**
     * Selects the size units for the polygon style.
     */
    private lateinit var spinnerUnits: Spinner

    // stroke picker (width)
    private lateinit var pickerWidth: LessMorePicker

    // color pickers
    private lateinit var pickerFillColor: ColorPicker
    private lateinit var pickerStrokeColor: ColorPicker

    /**
     * Creates the fragment's view and binds its controls to the view model.
     *
     * @param inflater LayoutInflater
     *
     * @param container ViewGroup
     *
     * @param savedInstanceState savedInstanceState
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        super.onCreateView(inflater, container, savedInstanceState)
        // attachToRoot is false because the fragment framework attaches the returned view.
        val root = inflater.inflate(R.layout.layer_style_polygon_fragment, container, false)

        // init the view model
        val dataProvider = lib.ModelProvider(activity as LayerDbDetailsActivity)
        val repository = dataProvider.get(lib.ActivityViewModel::class.java)
        val factory = StylePolygonViewModelFactory(repository)
        // The factory is used only when this fragment's store holds no StylePolygonViewModel yet;
        // otherwise the stored instance is returned.
        model = ViewModelProvider(viewModelStore, factory).get(StylePolygonViewModel::class.java)

        // init a UI reference
        preview = root.findViewById(R.id.view_preview)

        // dash spinner
        spinnerDash = root.findViewById(R.id.spinner_dash)
        // Anonymous adapter subclass: onBind gives every row display mode 3 and ignores the item
        // and its position.
        spinnerDash.adapter = object : ListSpinnerAdapter<SpinnerItem>(requireContext(), model.getDashes()) {
            override fun onBind(view: MapThemeListView, item: SpinnerItem, position: Int) {
                view.setDisplayMode(3)
            }
        }
        spinnerDash.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(adapterView: AdapterView<*>?, view: View?, position: Int, rowId: Long) {
                // The dash is chosen by list position, so the order of getDashes and the index
                // from getDashIndex must agree.
                model.setDash(position)
            }
            override fun onNothingSelected(adapterView: AdapterView<*>?) {}
        }
        // The dash selection is restored from the model's own index rather than from an enum
        // ordinal.
        spinnerDash.setSelection(model.getDashIndex())

        // size units spinner
        spinnerUnits = root.findViewById(R.id.spinner_size_units)
        spinnerUnits.isEnabled = true
        spinnerUnits.adapter = ListSpinnerAdapter(requireContext(), model.getSizeUnits())
        spinnerUnits.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(adapterView: AdapterView<*>?, view: View?, position: Int, rowId: Long) {
                // rowId, not position, is passed, yet the restore below selects by index
                // from sizeUnitsIndex, so the two must match.
                model.setSizeUnits(rowId.toInt())
            }
            override fun onNothingSelected(adapterView: AdapterView<*>?) {}
        }
        // Selects by polygon.mode.ordinal, so getSizeUnits must list the units in that enum's
        // order; ordinal 0 picks the first row.
        spinnerUnits.setSelection(model.polygon.mode.ordinal)

        // init stroke picker (width)
        pickerWidth = LessMorePicker(root.findViewById(R.id.panel_less_more_stroke_width),
                ResourceUtils.get(R.string.width)).apply {
            // Integer steps of 1 from 0 upward. The Float stroke width is widened to Double for
            // the picker and narrowed back in the listener.
            setup(0.0, Double.MAX_VALUE, 1.0, model.polygon.stroke.strokeWidth.toDouble(), LessMorePicker.PickerType.INTEGER)
            setValueChangeListener(object : LessMorePicker.ValueChangeListener {
                override fun onSizeChanged(picker: LessMorePicker, newSize: Double) {
                    model.setStrokeWidth(newSize.toFloat())
                }
            })
        }

        // init fill color picker
        pickerFillColor = ColorPicker(root.findViewById(R.id.panel_color_picker_poly_fill),
                ResourceUtils.get(com.dradenia.locus.core.R.string.fill_color),
                model.polygon.fill.toColor())
        pickerFillColor.setColorChangeListener(object : ColorPicker.ColorChangeListener {
            override fun onColorChanged(picker: ColorPicker, newColor: Int) {
                model.setFillColor(newColor)
            }
        })

        // init stroke color picker
        pickerStrokeColor = ColorPicker(root.findViewById(R.id.panel_color_picker_poly_stroke),
                ResourceUtils.get(R.string.stroke_color),
                model.polygon.stroke.color)
        pickerStrokeColor.setColorChangeListener(object : ColorPicker.ColorChangeListener {
            override fun onColorChanged(picker: ColorPicker, newColor: Int) {
                model.setStrokeColor(newColor)
            }
        })

        // set one observer for all model data
        model.updated.observe(viewLifecycleOwner, Observer { data ->
            if (data) {
                // Only true values trigger a refresh. The preview is updated first, then
                // applyChanges is called.
                updatePreview()
                model.applyChanges()
            }
        })

        // return root
        return root
    }

    /**
     * Update preview according to current state
     */
    private fun updatePreview() {
        // Polygon geometry makes the preview draw the style as an area with fill and stroke.
        preview.setGeomType(GeomType.Type.POLYGON)
        preview.setStyle(model.style)
        // Schedules a redraw so the style set above appears on the next frame.
        preview.invalidate()
    }
}
