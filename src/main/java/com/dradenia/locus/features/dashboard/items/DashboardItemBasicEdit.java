/*
 * Builds and runs the edit dialog for a basic dashboard item, with a live preview on top and
 * controls for text, title and units display, outline, icon, text alignment and unit position
 * below. The preview view is given the edited item view's item, and every control writes into that
 * preview's item (basicItem), either through a single save method or through updateSettings, which
 * saves all controls and redraws the preview. An icon comes either from a built-in tinted icon or
 * from a gallery image returned through onActivityResult and checked for size first. Nothing
 * reaches the dashboard's item view until Set is pressed.
 */
package com.dradenia.locus.features.dashboard.items;

import common.CustomDialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;

import com.dradenia.android.library.core.gui.popupMenu.PopupMenuEx;
import com.dradenia.locus.core.R;

import java.io.File;

import o.BasicItem;
import o.BasicItemView;
import o.ColorPicker;
import o.ErrorLogger;
import o.IconLoader;
import o.IconTint;
import o.ImageUtils;
import o.IoUtils;
import common.LessMorePicker;
import o.ActivityBase;
import o.RadioGroupSet;
import o.SpinnerItem;
import o.StatViewFactory;
import o.ThemeColors;
import o.ViewStyler;
import app.Logger4;

public class DashboardItemBasicEdit extends DashboardItemCoreEdit {

    /**
     * Stays false until createDialog2 has assigned every control field, so updateSettings ignores
     * any call made while the controls are still being built.
     */
    private boolean initialized = false;

    // other variables
    private BasicItemView itemView;
    /**
     * Preview drawn inside the dialog; its item is the object all controls edit.
     */
    private BasicItemView overviewView;

    /**
     * Must be called before the dialog is created, because createDialog2 reads this view's item
     * and binds the preview to it.
     */
    public void setItemView(BasicItemView itemView) {
        this.itemView = itemView;
    }

    private LessMorePicker outlineSizeField;
    private CheckBox checkBoxTitle;
    private CheckBox checkBoxUnits;
    private EditText editTextStaticText;
    private RadioGroupSet textAlignGroup;
    private RadioGroupSet unitPositionGroup;
    private ColorPicker outlineColorPicker;
    private Button removeImageButton;
    private LessMorePicker iconSizeField;
    private RadioGroupSet iconPositionGroup;

    /**
     * The preview's item, taken after setItem; save methods write here, and onSetClicked hands it
     * to itemView.
     */
    private BasicItem basicItem;

    @Override
    public Dialog createDialog2(Bundle savedInstanceState) {
        // The host activity must be an ActivityBase or this cast throws.
        ActivityBase activity = (ActivityBase) getActivity();

        // dialog content
        View dialogIcon = View.inflate(activity, R.layout.dashboard_item_basic_edit, null);

        LinearLayout linearLayoutOverview = (LinearLayout) dialogIcon.findViewById(R.id.linear_layout_overview);
        {
            overviewView = new BasicItemView(activity);
            overviewView.setItem(itemView.getItem());
            overviewView.bindItemView(itemView);
            // Read back from the preview rather than from itemView, so edits land on whatever item
            // the preview actually holds.
            basicItem = (BasicItem) overviewView.getItem();

            linearLayoutOverview.addView(overviewView, LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.MATCH_PARENT);
        }

        editTextStaticText = (EditText) dialogIcon.findViewById(R.id.edit_text_static_text);
        {
            editTextStaticText.setText(basicItem.getText());
            editTextStaticText.setHint(R.string.text);

            // The static-text field only applies to text view types; for other types its section
            // is hidden and no watcher is attached, though updateSettings still writes the field's
            // unchanged initial text back.
            if (StatViewFactory.instance.isTextType(overviewView.getViewType())) {
                editTextStaticText.addTextChangedListener(new TextWatcher() {

                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                    }

                    @Override
                    public void afterTextChanged(Editable s) {
                        // Saves only the text before redrawing, instead of running the full
                        // updateSettings on each keystroke.
                        saveText();
                        refreshPreview();
                    }
                });
            } else {
                dialogIcon.findViewById(R.id.linear_layout_static_text).setVisibility(View.GONE);
            }
        }

        // title
        checkBoxTitle = (CheckBox) dialogIcon.findViewById(R.id.checkbox_display_title);
        checkBoxTitle.setChecked(basicItem.displayTitle);
        checkBoxUnits = (CheckBox) dialogIcon.findViewById(R.id.checkbox_display_units);
        checkBoxUnits.setChecked(basicItem.displayUnits);
        {
            // For text types the title and units checkboxes are hidden and get no listener, so
            // their initial checked state is what updateSettings keeps saving.
            if (StatViewFactory.instance.isTextType(overviewView.getViewType())) {
                checkBoxTitle.setVisibility(View.GONE);
                checkBoxUnits.setVisibility(View.GONE);
            } else {
                checkBoxTitle.setVisibility(View.VISIBLE);
                checkBoxUnits.setVisibility(View.VISIBLE);
                // One listener serves both boxes, so it saves both values instead of working out
                // which box changed.
                CompoundButton.OnCheckedChangeListener cbcl = this::onCheckboxChanged;
                checkBoxTitle.setOnCheckedChangeListener(cbcl);
                checkBoxUnits.setOnCheckedChangeListener(cbcl);
            }
        }

        // outline size
        outlineSizeField = new LessMorePicker(dialogIcon.findViewById(R.id.linear_layout_outline_size));
        // Outline width from 0 to 20 in steps of 0.1; changes reach the base class's
        // onValueChanged and then updateSettings.
        outlineSizeField.configure(0.0, 20.0, 0.1f, basicItem.outlineSize, LessMorePicker.PickerType.DECIMAL);
        outlineSizeField.setValueChangeListener(this);

        // outline color
        outlineColorPicker = ViewStyler.createColorPicker(this, dialogIcon,
                R.id.color_picker_outline_color, basicItem.outlineColor);

        // icon
        Button buttonLoadImage = (Button) dialogIcon.findViewById(R.id.button_load_image);
        {
            // Opens a popup offering built-in or external icons next to the pressed button.
            buttonLoadImage.setOnClickListener(v -> showIconMenu(activity, v));
        }

        removeImageButton = (Button) dialogIcon.findViewById(R.id.button_remove_image);
        {
            removeImageButton.setOnClickListener(this::clearImage);
        }
        iconSizeField = new LessMorePicker(dialogIcon.findViewById(R.id.linear_layout_icon_size));
        {
            // Icon size is a whole number from 0 to 128.
            iconSizeField.configure(0.0, 128.0, 1.0, basicItem.iconSize,  LessMorePicker.PickerType.INTEGER);
            iconSizeField.setValueChangeListener(this);
        }
        iconPositionGroup = new RadioGroupSet();
        {
            RadioButton button;
            button = (RadioButton) dialogIcon.findViewById(R.id.radio_button_icon_left);
            IconLoader.instance.load(R.drawable.ic_arrow_basic_left).into(button);
            iconPositionGroup.addButton(button);
            button = (RadioButton) dialogIcon.findViewById(R.id.radio_button_icon_right);
            IconLoader.instance.load(R.drawable.ic_arrow_basic_right).into(button);
            iconPositionGroup.addButton(button);
            button = (RadioButton) dialogIcon.findViewById(R.id.radio_button_icon_top);
            IconLoader.instance.load(R.drawable.ic_arrow_basic_up).into(button);
            iconPositionGroup.addButton(button);
            button = (RadioButton) dialogIcon.findViewById(R.id.radio_button_icon_bottom);
            IconLoader.instance.load(R.drawable.ic_arrow_basic_down).into(button);
            iconPositionGroup.addButton(button);
            // Selection is set from the enum ordinal and read back with values()[index], so the
            // buttons must be added in IconPosition's declaration order.
            iconPositionGroup.setSelectedIndex(basicItem.iconPosition.ordinal());
            // Runs the full updateSettings, which also saves the new icon position.
            iconPositionGroup.setOnSelectedListener(this::onValueChanged);
        }

        // text align
        textAlignGroup = new RadioGroupSet();
        {
            textAlignGroup.addButton((RadioButton) dialogIcon.findViewById(R.id.radio_button_text_align_left));
            textAlignGroup.addButton((RadioButton) dialogIcon.findViewById(R.id.radio_button_text_align_center));
            textAlignGroup.addButton((RadioButton) dialogIcon.findViewById(R.id.radio_button_text_align_right));
            // Same ordinal mapping as the icon group: left, center, right must follow TextAlign's
            // order.
            textAlignGroup.setSelectedIndex(basicItem.textAlign.ordinal());
            textAlignGroup.setOnSelectedListener(this::onTextAlignChanged);
        }

        // unit position
        unitPositionGroup = new RadioGroupSet();
        {
            unitPositionGroup.addButton((RadioButton) dialogIcon.findViewById(R.id.radio_button_unit_above));
            unitPositionGroup.addButton((RadioButton) dialogIcon.findViewById(R.id.radio_button_unit_right));
            unitPositionGroup.addButton((RadioButton) dialogIcon.findViewById(R.id.radio_button_unit_below));
            // Above, right, below must follow UnitPosition's declaration order for the index
            // mapping to hold.
            unitPositionGroup.setSelectedIndex(basicItem.unitPosition.ordinal());
            unitPositionGroup.setOnSelectedListener(this::onUnitPositionChanged);
        }

        // Creates the shared controls that saveCommonSettings reads, so it must run before the
        // first updateSettings below.
        setupCommonControls(dialogIcon, basicItem);

        // prepare dialog
        CustomDialog dialog = new CustomDialog.Builder(activity, true)
                .setTitle(R.string.edit, R.drawable.ic_edit)
                .setView(dialogIcon, true)
            .setPositiveButton(R.string.set, this::onSetClicked)
            .setNegativeButton(R.string.cancel, CustomDialog.DISMISS_LISTENER)
            .build();

        initialized = true;
        // One pass copies every initial control value into basicItem, sets the icon controls'
        // enabled state and draws the preview.
        updateSettings();
        return dialog;
    }

    private void onCheckboxChanged(CompoundButton buttonView, boolean isChecked) {
        saveTitle();
        saveDisplayUnits();
        refreshPreview();
    }

    private void showIconMenu(ActivityBase activity, final View view) {
        PopupMenuEx iconMenu = new PopupMenuEx(activity, view);
        {
            iconMenu.addItem(1, R.string.icons_internal);
            iconMenu.addItem(2, R.string.icons_external);

            iconMenu.setFilter(this::onIconMenuItemClick);
        }
        iconMenu.show();
    }

    /**
     * Item 1 replaces the icon with a bitmap loaded through IconTint for the current outline color
     * and painted in the theme icon color; item 2 launches an image picker whose result returns in
     * onActivityResult under the same request code.
     */
    private Boolean onIconMenuItemClick(SpinnerItem item) {
        int id = (int) item.getValue();
        if (id == 1) {
            basicItem.icon = IconLoader.instance.load(IconTint.instance.tint(basicItem.getOutlineColor()))
                    .color(ThemeColors.instance.getIconColor())
                    .toBitmap();
            updateSettings();
        } else if (id == 2) {
            Intent intent = new Intent(Intent.ACTION_PICK,
                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            // request code for picking an image
            startActivityForResult(intent, 12310);
        }
        return true;
    }

    private void clearImage(View view) {
        // With the icon null, the next updateSettings disables the remove button, icon size and
        // icon position controls.
        basicItem.icon = null;
        updateSettings();
    }

    private void onValueChanged(View view) {
        updateSettings();
    }

    private void onTextAlignChanged(View view) {
        saveTextAlign();
        refreshPreview();
    }

    private void onUnitPositionChanged(View view) {
        saveUnitPosition();
        refreshPreview();
    }

    private boolean onSetClicked(CustomDialog dialogBuilder, View view, int which) {
        // Saves every control first so the item handed over holds the latest values.
        updateSettings();
        itemView.setItemKeepType(basicItem);
        ((BasicItem)itemView.getItem()).setText(basicItem.getText());
        ((LinearLayout) itemView.getParent()).forceLayout();
        itemView.invalidate();
        return true;
    }

    // SAVE SETTINGS TO ITEM

    private void saveText() {
        basicItem.setText(editTextStaticText.getText().toString());
    }

    private void saveTitle() {
        basicItem.displayTitle = checkBoxTitle.isChecked();
    }

    private void saveDisplayUnits() {
        basicItem.displayUnits = checkBoxUnits.isChecked();
    }

    private void saveTextAlign() {
        // Maps the selected button index to the enum constant at that position, e.g. index 2 gives
        // the third TextAlign constant.
        basicItem.textAlign = BasicItem.TextAlign.values()[textAlignGroup.getSelectedIndex()];
    }

    private void saveUnitPosition() {
        basicItem.unitPosition = BasicItem.UnitPosition.values()[unitPositionGroup.getSelectedIndex()];
    }

    /**
     * Refresh preview view
     */
    private void refreshPreview() {
        // Marks the preview as a preview and invalidates it so it redraws with basicItem's current
        // values.
        overviewView.setPreview(true);
        overviewView.invalidate();
    }

    @Override
    public void updateSettings() {
        if (!initialized) {
            return;
        }

        saveText();
        saveTitle();
        saveDisplayUnits();
        // The picker holds a double; it is narrowed to the item's float field.
        basicItem.outlineSize = (float) outlineSizeField.getValue();
        basicItem.outlineColor = outlineColorPicker.getColor();
        basicItem.iconSize = (float) iconSizeField.getValue();
        basicItem.iconPosition = BasicItem.IconPosition.values()[iconPositionGroup.getSelectedIndex()];
        // The three icon controls are usable only while an icon is set.
        removeImageButton.setEnabled(basicItem.icon != null);
        iconSizeField.setActive(basicItem.icon != null);
        iconPositionGroup.setEnabled(basicItem.icon != null);
        saveTextAlign();
        saveUnitPosition();
        saveCommonSettings(basicItem);
        // Runs last so the preview draws after every value has been saved.
        refreshPreview();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Handles only the image-picker request; any other request code goes to the parent.
        if (requestCode == 12310) {
            // Any failure while looking up, checking or decoding the image ends in a generic error
            // message and a log entry, and the icon stays as it was.
            try {
                if (resultCode == Activity.RESULT_OK) {
                    if (data != null) {
                        // get information about chosen file
                        Cursor cursor = getActivity().getContentResolver().query(
                                Uri.parse(data.getDataString()),
                                new String[]{MediaStore.Images.Media.DATA},
                                null,
                                null,
                                null);
                        File file;
                        try {
                            int columnIndex = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                            // Only the first row is used; its DATA column gives the file system
                            // path of the picked image.
                            cursor.moveToFirst();

                            // get the selected image from the cursor (as String path)
                            file = new File(cursor.getString(columnIndex));
                        } finally {
                            // The cursor is closed in the finally block even if reading the path
                            // throws.
                            IoUtils.closeQuietly(cursor);
                        }

                        // A path that no longer exists shows a not-found message and leaves the
                        // item unchanged.
                        if (!file.exists()) {
                            Logger4.d("image not exists");
                            ErrorLogger.instance.showNotFound();
                            return;
                        }

                        // check size of image
                        BitmapFactory.Options options = ImageUtils.readBounds(file);
                        // Bounds are read without decoding the whole image; unreadable bounds or
                        // more than 262144 pixels are rejected, e.g. 600x500 = 300000 is refused
                        // while 1024x256 = 262144 is accepted because the test is strictly
                        // greater.
                        if (options == null || (options.outWidth * options.outHeight > (512 * 512))) {
                            ErrorLogger.instance.showToast(
                                    getActivity().getString(R.string.dimension_too_big_limit_to_X, "512x512px"),
                                    ErrorLogger.Duration.LONG);
                            return;
                        }
                        // Decodes the full image and reruns updateSettings so the icon controls
                        // turn on and the preview shows the icon.
                        basicItem.icon = BitmapFactory.decodeFile(file.getAbsolutePath());
                        updateSettings();
                    }
                }

            } catch (Exception e) {
                ErrorLogger.instance.showError();
                Logger4.e(e, "onActivityResult()");
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }
}
