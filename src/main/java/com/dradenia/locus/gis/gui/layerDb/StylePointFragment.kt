/*
 * Builds the point-style editor. It inflates the layout, gets a StylePointViewModel from a factory
 * that wraps a repository taken from the hosting activity, and then sets up each control. Every
 * control starts from the model's current point style, and each user change goes to one of the
 * model's setters. A single observer on model.updated redraws the preview and calls applyChanges.
 * The model has to be assigned before any control is built, because every initial value is read
 * from model.point.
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
import o.ResourceUtils
import o.StylePointViewModel
import o.StylePointViewModelFactory
import o.StylePreviewView

/**
 * Fragment for setting point style
 */
class StylePointFragment : FragmentEx() {

    // view model with styles
    private lateinit var model: StylePointViewModel

    // style preview
    private lateinit var preview: StylePreviewView

    // size pickers
    private lateinit var pickerSize: LessMorePicker
    /**
     * Edits the stroke width of the mark; pickerSize edits the overall graphic size.
     */
    private lateinit var pickerWidth: LessMorePicker

    // size units spinner
    private lateinit var spinnerSizeUnits: Spinner

    // color pickers
    private lateinit var pickerFillColor: ColorPicker
    private lateinit var pickerStrokeColor: ColorPicker

    // shape spinner
    private lateinit var spinnerShape: Spinner

    /**
     * Creates the fragment's view and binds its controls to the view model.
     */
    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?): View? {

        // parent call
        super.onCreateView(inflater, container, savedInstanceState)
        // attachToRoot is false because the returned view is attached by the fragment framework,
        // and attaching it here as well would fail.
        val root = inflater.inflate(R.layout.layer_style_point_fragment, container, false)

        // init the view model
        val dataProvider = lib.ModelProvider(activity as LayerDbDetailsActivity)
        // The cast to the import activity throws if the fragment is hosted by any other activity,
        // so this fragment only works inside that screen.
        val repository = dataProvider.get(lib.ActivityViewModel::class.java)
        val factory = StylePointViewModelFactory(repository)
        // The model lives in this fragment's own store, so the factory runs only when no
        // StylePointViewModel is stored there yet. Data shared with other screens travels through
        // the repository.
        model = ViewModelProvider(viewModelStore, factory).get(StylePointViewModel::class.java)

        // init a UI reference
        preview = root.findViewById(R.id.view_preview)

        // init size picker
        pickerSize = LessMorePicker(root.findViewById(R.id.panel_less_more_size),
                ResourceUtils.get(R.string.size)).apply {
            // Integer picker from 0 upward in steps of 1. The Float size is widened to Double
            // here, and the listener narrows it back, so 12f shows as 12 and is stored as 12f.
            setup(0.0, Double.MAX_VALUE, 1.0,
                    model.point.graphic.size.toDouble(),
                    LessMorePicker.PickerType.INTEGER)
            setValueChangeListener(object : LessMorePicker.ValueChangeListener {
                override fun onSizeChanged(picker: LessMorePicker, newSize: Double) {
                    model.setSize(newSize.toFloat())
                }
            })
        }

        // init stroke picker (width)
        pickerWidth = LessMorePicker(root.findViewById(R.id.panel_less_more_stroke_width),
                ResourceUtils.get(R.string.stroke_width)).apply {
            setup(0.0, Double.MAX_VALUE, 1.0,
                    model.point.graphic.mark.stroke.strokeWidth.toDouble(),
                    LessMorePicker.PickerType.INTEGER)
            setValueChangeListener(object : LessMorePicker.ValueChangeListener {
                override fun onSizeChanged(picker: LessMorePicker, newSize: Double) {
                    model.setStrokeWidth(newSize.toFloat())
                }
            })
        }

        // size units spinner
        spinnerSizeUnits = root.findViewById(R.id.spinner_size_units)
        spinnerSizeUnits.isEnabled = true
        spinnerSizeUnits.adapter = ListSpinnerAdapter(requireContext(), model.getSizeUnits())
        spinnerSizeUnits.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(adapterView: AdapterView<*>?, view: View?, position: Int, rowId: Long) {
                // This passes the rowId, while the shape spinner passes position. The restore
                // below selects by index, so ids and positions must agree.
                model.setSizeUnits(rowId.toInt())
            }
            override fun onNothingSelected(adapterView: AdapterView<*>?) {}
        }
        // The selection is set after the listener is attached. A Spinner reports a changed
        // selection through onItemSelected, so the restored unit can be written back through
        // setSizeUnits.
        spinnerSizeUnits.setSelection(model.point.mode.ordinal)

        // init fill color picker
        pickerFillColor = ColorPicker(root.findViewById(R.id.panel_color_picker_fill),
            ResourceUtils.get(com.dradenia.locus.core.R.string.fill_color),
            model.point.graphic.mark.fill.toColor())
        // The initial fill is converted with toColor(), while the stroke color below is already an
        // Int and is passed as is.
        pickerFillColor.setColorChangeListener(object : ColorPicker.ColorChangeListener {
            override fun onColorChanged(picker: ColorPicker, color: Int) {
                model.setFillColor(color)
            }
        })

        // init stroke color picker
        pickerStrokeColor = ColorPicker(root.findViewById(R.id.panel_color_picker_stroke),
                ResourceUtils.get(R.string.stroke_color),
                model.point.graphic.mark.stroke.color)
        pickerStrokeColor.setColorChangeListener(object : ColorPicker.ColorChangeListener {
            override fun onColorChanged(picker: ColorPicker, color: Int) {
                model.setStrokeColor(color)
            }
        })

        // shape spinner
        spinnerShape = root.findViewById(R.id.spinner_shape)
        spinnerShape.adapter = ListSpinnerAdapter(requireContext(), model.getShapes())
        spinnerShape.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(adapterView: AdapterView<*>?, view: View?, position: Int, rowId: Long) {
                model.setShape(position)
            }
            override fun onNothingSelected(adapterView: AdapterView<*>?) {}
        }
        spinnerShape.setSelection(model.point.graphic.mark.wellKnownName.ordinal)

        // set one observer for all model data
        model.updated.observe(viewLifecycleOwner, Observer { update ->
            if (update) {
                // Emissions of false are ignored. On true, the preview is refreshed from the
                // current style and then applyChanges is called.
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
        // The geometry type is set on every refresh so the preview draws a point shape for the
        // style.
        preview.setGeomType(GeomType.Type.POINT)
        preview.setStyle(model.style)
        // invalidate only schedules a redraw; the new style is drawn on the next frame.
        preview.invalidate()
    }
}
