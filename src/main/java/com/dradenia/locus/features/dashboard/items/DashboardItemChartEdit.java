/*
 * Builds and runs the edit dialog for a chart dashboard item: a preview chart plus controls for
 * title, labels, x-axis type, left and right Y-axis sources and range, followed by the shared
 * controls from the base class. Every control change goes through updateSettings, which reads all
 * controls back into the preview's item and redraws the preview. The Y-axis spinners are filled
 * from the preview's data source and matched to the stored axis values. Pressing Set saves once
 * more and hands the item to the dashboard's item view.
 */
package com.dradenia.locus.features.dashboard.items;

import common.CustomDialog;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;

import com.dradenia.locus.core.R;

import java.util.List;

import o.ChartItemView;
import common.LessMorePicker;
import o.ListSpinnerAdapter;
import o.ActivityBase;
import o.RadioGroupSet;
import o.ResourceUtils;
import o.SpinnerItem;

public class DashboardItemChartEdit extends DashboardItemCoreEdit {
    /**
     * False until every control field is assigned in createDialog2, so calls to updateSettings
     * made during setup do nothing.
     */
    private boolean initialized = false;

    // other variables
    private ChartItemView itemView;
    private ChartItemView overviewView;

    /**
     * Must be set before the dialog is built; createDialog2 copies this view's item into the
     * preview.
     */
    public void setItemView(ChartItemView itemView) {
        this.itemView = itemView;
    }

    private CheckBox checkBoxTitle;
    private CheckBox checkBoxLabels;
    private RadioGroupSet xAxisGroup;
    private Spinner spinnerAxisYLeft;
    private Spinner spinnerAxisYRight;
    private LessMorePicker rangeField;

    /**
     * The preview's item that the controls edit and that Set hands to itemView.
     */
    private ChartItem item;

    @Override
    public Dialog createDialog2(Bundle savedInstanceState) {
        final ActivityBase activity = (ActivityBase) getActivity();
        // Checkbox, radio group and spinner changes all end in the same full updateSettings;
        // clearing a spinner selection does nothing.
        final CompoundButton.OnCheckedChangeListener cbcl = this::onCheckboxChanged;
        final View.OnClickListener gcl = this::onValueChanged;
        final AdapterView.OnItemSelectedListener scl = new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                updateSettings();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        };

        // dialog content
        View dialogIcon = View.inflate(activity, R.layout.dashboard_item_chart_edit, null);

        // overview
        LinearLayout linearLayoutOverview = (LinearLayout) dialogIcon.findViewById(R.id.linear_layout_overview);
        {
            overviewView = new ChartItemView(activity);
            overviewView.setItem(itemView.getItem());
            item = (ChartItem) overviewView.getItem();

            linearLayoutOverview.addView(overviewView, LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.MATCH_PARENT);
        }

        // title
        checkBoxTitle = (CheckBox) dialogIcon.findViewById(R.id.checkbox_display_title);
        {
            checkBoxTitle.setChecked(item.displayTitle);
            checkBoxTitle.setOnCheckedChangeListener(cbcl);
        }

        // labels
        checkBoxLabels = (CheckBox) dialogIcon.findViewById(R.id.checkbox_display_labels);
        {
            checkBoxLabels.setChecked(item.displayLabels);
            checkBoxLabels.setOnCheckedChangeListener(cbcl);
        }

        // x-axis type
        xAxisGroup = new RadioGroupSet();
        {
            xAxisGroup.addButton((RadioButton) dialogIcon.findViewById(R.id.radio_button_distance));
            xAxisGroup.addButton((RadioButton) dialogIcon.findViewById(R.id.radio_button_time));
            // chartType is stored as the raw button index: 0 for the distance button, 1 for the
            // time button, in the order added above.
            xAxisGroup.setSelectedIndex(item.chartType);
            xAxisGroup.setOnSelectedListener(gcl);
        }

        // y-axis left
        ((TextView) dialogIcon.findViewById(R.id.text_view_chart_axis_y_left))
                .setText(ResourceUtils.getString(R.string.axis_y) + " (" + ResourceUtils.getString(R.string.left) + ")");
        spinnerAxisYLeft = (Spinner) dialogIcon.findViewById(R.id.spinner_axis_y_left);
        {
            // Only the left axis list is built with a none entry; the right one must always show a
            // data source.
            fillAxisSpinner(spinnerAxisYLeft, true, item.axisYLeft);
            spinnerAxisYLeft.setOnItemSelectedListener(scl);
        }

        // y-axis right
        ((TextView) dialogIcon.findViewById(R.id.text_view_chart_axis_y_right))
                .setText(ResourceUtils.getString(R.string.axis_y) + " (" + ResourceUtils.getString(R.string.right) + ")");
        spinnerAxisYRight = (Spinner) dialogIcon.findViewById(R.id.spinner_axis_y_right);
        {
            fillAxisSpinner(spinnerAxisYRight, false, item.axisYRight);
            spinnerAxisYRight.setOnItemSelectedListener(scl);
        }

        // range
        rangeField = new LessMorePicker(dialogIcon.findViewById(R.id.linear_layout_range));
        // Range runs from 200 to 20000 in steps of 200, so a stored value between steps depends on
        // how the picker treats it.
        rangeField.configure(200,20000,200,item.range, LessMorePicker.PickerType.INTEGER);
        rangeField.setValueChangeListener(this);

        setupCommonControls(dialogIcon, item);

        // prepare dialog
        CustomDialog dialog = new CustomDialog.Builder(activity, true)
                .setTitle(R.string.edit, R.drawable.ic_edit)
                .setView(dialogIcon, true)
                .setPositiveButton(R.string.set, this::onSetClicked)
                .setNegativeButton(R.string.cancel, CustomDialog.DISMISS_LISTENER)
                .build();

        // Setting the flag before updateSettings lets this first pass save all initial values and
        // draw the preview.
        initialized = true;
        updateSettings();
        return dialog;
    }

    private void onCheckboxChanged(CompoundButton buttonView, boolean isChecked) {
        updateSettings();
    }

    private void onValueChanged(View view) {
        updateSettings();
    }

    private boolean onSetClicked(CustomDialog dialogBuilder, View view, int which) {
        updateSettings();
        // Replaces itemView's item with the edited one, then asks the LinearLayout parent to lay
        // out again and redraws the view.
        itemView.setItemKeepType(item);
        ((LinearLayout) itemView.getParent()).forceLayout();
        itemView.invalidate();
        return true;
    }

    /**
     * Builds the adapter from the preview's data source, enables every entry, then selects the row
     * whose value equals the stored axis.
     */
    private void fillAxisSpinner(Spinner spinner, boolean allowNone, int selected) {
        List<SpinnerItem> items = overviewView.getDataSource().getAxisItems(allowNone);
        for (int i=0; i<items.size(); i++) {
            items.get(i).setEnabled(true);
        }
        ListSpinnerAdapter adapter = new ListSpinnerAdapter(getActivity(), items);
        spinner.setAdapter(adapter);

        for (int i = 0; i < items.size(); i++) {
            SpinnerItem si = items.get(i);
            if ((int) si.getValue() == selected) {
                spinner.setSelection(i);
                return;
            }
        }
        // When no row matches, for example if the stored axis is no longer offered, the first row
        // is selected and updateSettings will save its value.
        spinner.setSelection(0);
    }

    /**
     * Refresh preview view
     */
    private void refreshPreview() {
        overviewView.setPreview(true);
        overviewView.invalidate();
    }

    @Override
    public void updateSettings() {
        if (!initialized) {
            return;
        }

        item.displayTitle = checkBoxTitle.isChecked();
        item.displayLabels = checkBoxLabels.isChecked();
        item.chartType = xAxisGroup.getSelectedIndex();
        // The spinners trigger updateSettings through their own selection listener.
        item.axisYLeft = (int) ((ListSpinnerAdapter)spinnerAxisYLeft.getAdapter()).getItem(spinnerAxisYLeft.getSelectedItemPosition()).getValue();
        item.axisYRight = (int) ((ListSpinnerAdapter)spinnerAxisYRight.getAdapter()).getItem(spinnerAxisYRight.getSelectedItemPosition()).getValue();
        // The picker's double is narrowed to float and passed through setRange.
        item.setRange((float) rangeField.getValue());
        saveCommonSettings(item);

        refreshPreview();
    }
}
