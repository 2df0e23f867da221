/*
 * Base dialog fragment for dashboard item editors that owns the controls every item type shares:
 * text size and color, background color, width mode with weight or absolute width, padding, margin
 * and panel size. A subclass calls setupCommonControls while building its dialog and calls
 * saveCommonSettings from its own updateSettings to copy these values into the item. Picker
 * changes arrive at onValueChanged, while the size-mode group and the size panel call
 * updateSettings directly, so every change runs the subclass's full save-and-redraw pass.
 */
package com.dradenia.locus.features.dashboard.items;

import android.view.View;
import android.widget.RadioButton;

import com.dradenia.android.library.core.gui.DialogFragmentEx;
import com.dradenia.locus.core.R;

import o.ColorPicker;
import o.CommonItem;
import o.EditListener;
import o.InfoTextView;
import common.LessMorePicker;
import o.RadioGroupSet;
import o.ResourceUtils;
import o.SizeSettingsPanel;
import o.StatViewFactory;
import o.ViewStyler;

public abstract class DashboardItemCoreEdit extends DialogFragmentEx
        implements EditListener, LessMorePicker.ValueChangeListener {
    private LessMorePicker textSizeField;
    private ColorPicker textColorPicker;
    private ColorPicker backgroundColorPicker;
    private LessMorePicker widthWeightField;
    private LessMorePicker widthAbsoluteField;
    private RadioGroupSet sizeModeGroup;
    private LessMorePicker paddingField;
    private LessMorePicker marginField;

    /**
     * Must run before any saveCommonSettings call, because it assigns the picker and group fields
     * that method reads.
     */
    protected void setupCommonControls(View container, final CommonItem item) {
        // text size
        textSizeField = new LessMorePicker(container.findViewById(R.id.linear_layout_text_size));
        // Text size is a whole number from 6 to 128.
        textSizeField.configure(6, 128, 1, item.getTextSize(), LessMorePicker.PickerType.INTEGER);
        textSizeField.setValueChangeListener(this);

        // text color
        textColorPicker = ViewStyler.createColorPicker(this, container,
                R.id.color_picker_text_color, item.getTextColor());

        // background color
        backgroundColorPicker = ViewStyler.createColorPicker(this, container,
                R.id.color_picker_bg_color, item.getBackgroundColor());

        // width
        InfoTextView itvShapeAndSize = (InfoTextView) container.findViewById(R.id.subheader_shape_and_size);
        itvShapeAndSize.setText(ResourceUtils.getString(R.string.shape_and_size)
                + " (" + ResourceUtils.getString(R.string.width) + ")");

        // width weight
        widthWeightField = new LessMorePicker(container.findViewById(R.id.linear_layout_width_weight));
        // Width weight from 0.1 to 10 in steps of 0.1.
        widthWeightField.configure(0.1f, 10, 0.1f, item.getWidthWeight(), LessMorePicker.PickerType.DECIMAL);
        widthWeightField.setValueChangeListener(this);

        // width absolute
        widthAbsoluteField = new LessMorePicker(container.findViewById(R.id.linear_layout_width_absolute));
        // Absolute width is a whole number from 1 to 300.
        widthAbsoluteField.configure(1, 300, 1, item.getWidthAbsolute(), LessMorePicker.PickerType.INTEGER);
        widthAbsoluteField.setValueChangeListener(this);

        // size mode
        RadioButton rbRelative = (RadioButton) container.findViewById(R.id.radio_button_weight);
        RadioButton rbAbsolute = (RadioButton) container.findViewById(R.id.radio_button_absolute);
        sizeModeGroup = new RadioGroupSet();
        sizeModeGroup.addButton(rbRelative);
        sizeModeGroup.addButton(rbAbsolute);
        // Selection comes from the SizeMode ordinal, so the weight and absolute buttons must
        // follow that enum's declaration order.
        sizeModeGroup.setSelectedIndex(item.getSizeMode().ordinal());
        sizeModeGroup.setOnSelectedListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                updateSettings();
            }
        });

        // padding
        paddingField = new LessMorePicker(container.findViewById(R.id.linear_layout_padding));
        // Padding and margin below are each a whole number from 0 to 50.
        paddingField.configure(0, 50, 1, item.getPadding(), LessMorePicker.PickerType.INTEGER);
        paddingField.setValueChangeListener(this);

        // margin
        marginField = new LessMorePicker(container.findViewById(R.id.linear_layout_margin));
        marginField.configure(0, 50, 1, item.getMargin(), LessMorePicker.PickerType.INTEGER);
        marginField.setValueChangeListener(this);

        // The panel is not stored; overriding its updateSettings runs the panel's own update first
        // and then the editor's, so panel size changes also refresh the item and preview.
        new SizeSettingsPanel(container, item.getPanelSize()) {
            @Override
            public void updateSettings() {
                super.updateSettings();
                DashboardItemCoreEdit.this.updateSettings();
            }
        };
    }

    protected void saveCommonSettings(CommonItem item) {
        item.setTextSize((float)textSizeField.getValue());
        item.setTextColor(textColorPicker.getColor());
        item.setBackgroundColor(backgroundColorPicker.getColor());
        // Reads the mode back by index, the inverse of the ordinal used in setupCommonControls.
        item.setSizeMode(StatViewFactory.SizeMode.values()[sizeModeGroup.getSelectedIndex()]);
        item.setWidthWeight((float)widthWeightField.getValue());
        // Only the width picker for the current mode is active, e.g. in WEIGHT mode the weight
        // picker is active and the absolute picker is not, yet both values are still saved.
        widthWeightField.setActive(item.getSizeMode() == StatViewFactory.SizeMode.WEIGHT);
        item.setWidthAbsolute((float)widthAbsoluteField.getValue());
        widthAbsoluteField.setActive(item.getSizeMode() == StatViewFactory.SizeMode.ABSOLUTE);
        // Padding and margin are cast from double to int before saving.
        item.setPadding((int)paddingField.getValue());
        item.setMargin((int)marginField.getValue());
    }

    @Override
    public void onValueChanged(LessMorePicker picker, double newValue) {
        updateSettings();
    }
}
