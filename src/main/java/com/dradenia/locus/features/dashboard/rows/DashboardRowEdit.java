package com.dradenia.locus.features.dashboard.rows;

import common.CustomDialog;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;

import com.dradenia.android.library.core.gui.DialogFragmentEx;
import com.dradenia.locus.core.R;

import o.ColorPicker;
import o.ActivityBase;
import o.InfoTextView;
import common.LessMorePicker;
import o.NumberParser;
import o.RadioGroupSet;
import o.ResourceUtils;
import common.RowData;
import common.RowEditCallback;
import common.RowPreview;
import common.RowValues;
import o.StatViewFactory;
import o.ViewStyler;

/**
 * Dialog for editing a dashboard row.
 */
public class DashboardRowEdit extends DialogFragmentEx implements RowEditCallback,
        View.OnClickListener, CompoundButton.OnCheckedChangeListener, LessMorePicker.ValueChangeListener {

    // main variables for working with data
    private RowData row;

    // rowData draft which is edited during creating dialog
    private RowData rowDraft;
    private RowValues rowValues;

    // view's
    private ColorPicker colorPicker;
    private LessMorePicker weightSlider;
    private LessMorePicker absoluteSlider;
    private RadioGroupSet modeSelector;

    /**
     * Set row for creating dialog.
     * @param row row associated with this dialog
     */
    public void setRow(RowData row) {
        this.row = row;
    }

    @Override
    public Dialog createDialog2(Bundle savedInstanceState) {
        // Recreated from saved state, the dialog has no row to edit: no dialog, so it is dismissed.
        if (row == null) {
            return null;
        }
        ActivityBase ma = (ActivityBase) getActivity();

        // basic layout
        @SuppressLint("InflateParams")
        View vi = View.inflate(ma, R.layout.dashboard_row_edit, null);

        // clone value from current row
        rowDraft = new RowData(ma);
        // Edits go to this copy; the shown row changes only in confirm(), so cancelling leaves it
        // as it was.
        rowDraft.copyFrom(row);
        rowValues = rowDraft.getValues();

        // colors
        colorPicker = ViewStyler.createColorPicker(this, vi,
                R.id.color_picker_row_bg_color, rowValues.bgColor);

        // height
        InfoTextView it = (InfoTextView)vi.findViewById(R.id.subheader_shape_and_size);
        it.setText(ResourceUtils.get(R.string.shape_and_size) +
                " (" + ResourceUtils.get(R.string.height) + ")");

        // weight mode
        weightSlider = new LessMorePicker(vi.findViewById(R.id.linear_layout_height_weight));
        // Weight runs from 0.1 to 10.0 in 0.1 steps, shown as a decimal.
        weightSlider.setup(0.1f, 10.0, 0.1f, rowValues.weight,
                LessMorePicker.PickerType.DECIMAL);
        weightSlider.setListener(this);

        // absolute size
        absoluteSlider = new LessMorePicker(vi.findViewById(R.id.linear_layout_height_absolute));
        // Absolute height runs from 1 to 300 in whole steps.
        absoluteSlider.setup(1, 300, 1, rowValues.absolute,
                LessMorePicker.PickerType.INTEGER);
        absoluteSlider.setListener(this);

        // crete mode selector
        RadioButton rbWeight = (RadioButton)vi.findViewById(R.id.radio_button_weight);
        RadioButton rbAbsolute = (RadioButton)vi.findViewById(R.id.radio_button_absolute);
        modeSelector = new RadioGroupSet();
        modeSelector.addButton(rbWeight);
        modeSelector.addButton(rbAbsolute);
        modeSelector.setListener(this);

        // fill preview
        RowPreview pv = new RowPreview(vi, rowValues.getPreviewValues());

        // build dialog
        CustomDialog.Builder builder = new CustomDialog.Builder(ma, true);
        builder.setTitle(R.string.edit_row, R.drawable.ic_edit);
        builder.setView(vi, true);
        builder.setPositiveButton(R.string.set, this::confirm);
        builder.setNegativeButton(R.string.cancel, CustomDialog.DISMISS);

        // refresh and return
        modeSelector.select(rowValues.heightMode.ordinal());
        return builder.create();
    }
    private boolean confirm(
            @SuppressWarnings("unused") CustomDialog dialog,
            @SuppressWarnings("unused") View view,
            @SuppressWarnings("unused") int which) {

        // save values to draft
        saveValues();

        // copy result to row
        row.copyFrom(rowDraft);
        // requestLayout makes the parent re-measure and schedules a layout pass, so a changed
        // height takes effect. The parent must be a LinearLayout or the cast throws.
        if (row.getParent() != null) {
            ((LinearLayout)row.getParent()).requestLayout();
        }

        // refresh row
        row.invalidate();

        // allow to close dialog
        return true;
    }


    @Override
    public void saveValues() {
        // load values from users choice
        rowValues.bgColor = colorPicker.getColor();
        // The index maps onto HeightMode by ordinal, so buttons must be added in enum order
        // (weight, then absolute), matching the select(ordinal()) call below.
        rowValues.heightMode = StatViewFactory.HeightMode.values()[modeSelector.getSelectedIndex()];
        rowValues.weight = NumberParser.convert(weightSlider.getValue());
        // Each slider is active only while its own height mode is selected, so these flags are
        // refreshed on every change, not only on confirm.
        weightSlider.setActive(rowValues.heightMode == StatViewFactory.HeightMode.WEIGHT);
        rowValues.absolute = NumberParser.convert(absoluteSlider.getValue());
        absoluteSlider.setActive(rowValues.heightMode == StatViewFactory.HeightMode.ABSOLUTE);
    }

    /**
     * Every control routes to saveValues, so the draft always matches what the dialog shows.
     */
    @Override
    public void onClick(View v) {
        saveValues();
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        saveValues();
    }

    @Override
    public void onSliderChanged(LessMorePicker picker, double value) {
        saveValues();
    }
}
