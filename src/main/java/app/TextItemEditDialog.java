/*
 * Edits a dashboard text item in a dialog. A preview view takes the source view's item and
 * settings, and each control writes its value into the item the preview holds, kept in data.
 * Control listeners call the matching save method and then refreshPreview. updatePreview copies
 * every control value into data, enables the image controls only while an image exists, and passes
 * data to updateParent. The Set button writes data back into the source view, while Cancel only
 * dismisses. An image can be built from the item's own icon, tinted and outlined, or picked from
 * the gallery and limited to 512x512 pixels in total.
 */
package app;

import common.CustomDialog;

import o.ResourceUtils;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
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

import com.dradenia.locus.core.R;

import java.io.File;

/**
 * Dialog for editing a text item of the dashboard.
 */
public class TextItemEditDialog extends ItemEditDialog {
	
	/**
	 * Request code passed to startActivityForResult for the gallery pick; onActivityResult handles
	 * only this code itself and passes any other code to the superclass.
	 */
	private static final int REQUEST_PICK_IMAGE = 12310;

	// view with object preview
	private DashboardItemView previewView;
	// object that can be modified
	private TextItem data;

	// static text
	private EditText staticTextEdit;
	private CheckBox displayTitleCheckBox;
	private CheckBox displayUnitsCheckBox;
	// text formatting
	private SliderControl outlineSizeSlider;
	private ColorPickerView colorPicker;
	// image
	private Button removeImageButton;
	private SliderControl iconSizeSlider;
	private GeomTypeGroup iconPositionGroup;
	// text properties
	private GeomTypeGroup textAlignGroup;
	private GeomTypeGroup unitPositionGroup;

	/**
	 * The dashboard view being edited. It must be non-null before onCreateDialog runs, because its
	 * item and settings seed the preview.
	 */
	private DashboardItemView sourceView;
	/**
	 * updatePreview reads every control field, so it returns early until this flag is set at the
	 * end of onCreateDialog.
	 */
	private boolean initialized = false;

	/**
	 * Creates dialog for editing the item.
	 */
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		// create dialog content view
		Context c = getContext();
		final View v = View.inflate(c, R.layout.dashboard_item_basic_edit, null);
		
		// add overview of current element
		LinearLayout ll = (LinearLayout) v.findViewById(R.id.linear_layout_overview);
		previewView = new DashboardItemView(c);
		previewView.setItem((TextItem)sourceView.getItem());
		previewView.copyFrom(sourceView);
		// data is whatever item the preview holds after copyFrom. The source view changes only
		// through updateParent and the Set handler.
		data = (TextItem)previewView.getItem();
		ll.addView(previewView, -1, -1);
		
		// set text
		staticTextEdit = (EditText)v.findViewById(R.id.edit_text_static_text);
		staticTextEdit.setText(data.getText());
		staticTextEdit.setHint(R.string.text);
		
		// update view if needed
		boolean vis = false;
		// Only static text items get live text editing. For other types the text row is hidden,
		// but updatePreview still saves the EditText, which was filled from data.getText().
		if (ItemTypes.STATIC_TEXT.matches(previewView.getItemType())) {
			vis = true;
			staticTextEdit.addTextChangedListener(new TextWatcher() {
				@Override
				public void beforeTextChanged(CharSequence s, int start,
						int count, int after) {
				}
				@Override
				public void afterTextChanged(Editable s) {
					saveText();
					refreshPreview();
				}
				@Override
				public void onTextChanged(CharSequence s, int start, int before,
						int count) {
				}
			});
		}
		if (!vis) {
			v.findViewById(R.id.linear_layout_static_text).setVisibility(View.GONE);
		}
		
		// units, title
		displayTitleCheckBox = (CheckBox)v.findViewById(R.id.checkbox_display_title);
		displayTitleCheckBox.setChecked(data.displayTitle);
		final LinearLayout textDispTitle = (LinearLayout)v.findViewById(R.id.linear_layout_display_title);
		displayUnitsCheckBox = (CheckBox)v.findViewById(R.id.checkbox_display_units);
		displayUnitsCheckBox.setChecked(data.displayUnits);
		final LinearLayout textDispUnits = (LinearLayout)v.findViewById(R.id.linear_layout_display_units);
		// Static text items hide the title and units rows and attach no listener. Other types
		// share one listener that saves both flags, since either box may have changed.
		if (ItemTypes.STATIC_TEXT.matches(previewView.getItemType())) {
			textDispTitle.setVisibility(View.GONE);
			textDispUnits.setVisibility(View.GONE);
		} else {
			textDispTitle.setVisibility(View.VISIBLE);
			textDispUnits.setVisibility(View.VISIBLE);
			CompoundButton.OnCheckedChangeListener oc = new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					saveShowTitle();
					saveShowUnits();
					refreshPreview();
				}
			};
			displayTitleCheckBox.setOnCheckedChangeListener(oc);
			displayUnitsCheckBox.setOnCheckedChangeListener(oc);
		}
		
		// prepare dialog data
		outlineSizeSlider = new SliderControl(
				v.findViewById(R.id.linear_layout_outline_size));
		// Outline width runs from 0 to 20 in steps of 0.1. This dialog is registered as the
		// slider's listener.
		outlineSizeSlider.setup(0d, 20d, 0.1f, 
				data.outlineSize, SliderControl.ValueType.DECIMAL);
		outlineSizeSlider.setListener(this);
		colorPicker = ColorPickers.bind(this, v,
				R.id.color_picker_outline_color, data.outlineColor);
		
		// image manipulation
		final Button imageLoadButton = (Button)v.findViewById(R.id.button_load_image);
		imageLoadButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// show list of sources
				ActionPopup clw =
					new ActionPopup(c, v);
				clw.addItem(1, R.string.icons_internal);
				clw.addItem(2, R.string.icons_external);
				clw.setOnItemSelected(item -> {
					// check selected source type
					int actId = (int)item.getId();
					// Option 1 builds the image from the item's icon with its colour and outline.
					// Option 2 opens the gallery, and the chosen file arrives in onActivityResult.
					if (actId == 1) {
						applyImageTint();
						updatePreview();
					} else if (actId == 2) {
						// pick image from gallery
						Intent imgIntent = new Intent(Intent.ACTION_PICK,
								MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
						startActivityForResult(imgIntent, REQUEST_PICK_IMAGE);
					}
					return Boolean.TRUE;
				});
				clw.show();
			}
		});
		removeImageButton = (Button)v.findViewById(R.id.button_remove_image);
		removeImageButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// remove bitmap and refresh
				data.image = null;
				updatePreview();
			}
		});
		iconSizeSlider = new SliderControl(
				v.findViewById(R.id.linear_layout_icon_size));
		// Icon size takes whole values from 0 to 128.
		iconSizeSlider.setup(0d, 128d, 1d,
				data.iconSize, SliderControl.ValueType.INTEGER);
		iconSizeSlider.setListener(this);
		
		// init icon position
		iconPositionGroup = new GeomTypeGroup();
		// The order of addButton sets the indices: left=0, right=1, top=2, bottom=3. select uses
		// IconPosition's ordinal and updatePreview maps the index back through values(), so this
		// order must match the enum's declaration order.
		RadioButton rbtn = (RadioButton)v.findViewById(R.id.radio_button_icon_left);
		ImageLoader.INSTANCE.load(R.drawable.ic_arrow_basic_left).into(rbtn);
		iconPositionGroup.addButton(rbtn);
		rbtn = (RadioButton)v.findViewById(R.id.radio_button_icon_right);
		ImageLoader.INSTANCE.load(R.drawable.ic_arrow_basic_right).into(rbtn);
		iconPositionGroup.addButton(rbtn);
		rbtn = (RadioButton)v.findViewById(R.id.radio_button_icon_top);
		ImageLoader.INSTANCE.load(R.drawable.ic_arrow_basic_up).into(rbtn);
		iconPositionGroup.addButton(rbtn);
		rbtn = (RadioButton)v.findViewById(R.id.radio_button_icon_bottom);
		ImageLoader.INSTANCE.load(R.drawable.ic_arrow_basic_down).into(rbtn);
		iconPositionGroup.addButton(rbtn);
		iconPositionGroup.select(data.iconPosition.ordinal());
		iconPositionGroup.setOnChangeListener(checked -> updatePreview());
		
		// init text alignment
		textAlignGroup = new GeomTypeGroup();
		// Buttons are added as left, centre, right, giving indices 0 to 2. These must line up with
		// TextAlign.values() for select and saveTextAlign to agree.
		textAlignGroup.addButton(
				(RadioButton)v.findViewById(R.id.radio_button_text_align_left));
		textAlignGroup.addButton(
				(RadioButton)v.findViewById(R.id.radio_button_text_align_center));
		textAlignGroup.addButton(
				(RadioButton)v.findViewById(R.id.radio_button_text_align_right));
		textAlignGroup.select(data.textAlign.ordinal());
		textAlignGroup.setOnChangeListener(checked -> {
			saveTextAlign();
			refreshPreview();
		});
		
		// init unit positions
		unitPositionGroup = new GeomTypeGroup();
		// Buttons are added as above, right, below. Their indices must match
		// UnitPosition.values(), as used in saveUnitPosition.
		unitPositionGroup.addButton(
				(RadioButton)v.findViewById(R.id.radio_button_unit_above));
		unitPositionGroup.addButton(
				(RadioButton)v.findViewById(R.id.radio_button_unit_right));
		unitPositionGroup.addButton(
				(RadioButton)v.findViewById(R.id.radio_button_unit_below));
		unitPositionGroup.select(data.unitPosition.ordinal());
		unitPositionGroup.setOnChangeListener(checked -> {
			saveUnitPosition();
			refreshPreview();
		});

		// init views of the base class
		initBaseViews(v, data);
		
		// open dialog
		CustomDialog dialog = new CustomDialog.Builder(c, true)
				.setTitle(R.string.edit, R.drawable.ic_edit)
				.setView(v)
				.setPositiveButton(R.string.set, (editDialog, button, selectionId) -> {
					// Copies every control value into data before data is handed to the source
					// view. The text is set separately afterwards, and the source view's parent is
					// cast to LinearLayout, so it must be one.
					updatePreview();

					// send to base view
					sourceView.setItemKeepType(data);
					((TextItem)sourceView.getItem()).setText(data.getText());
					((LinearLayout)sourceView.getParent()).forceLayout();
					sourceView.invalidate();

					return true;
				}).setNegativeButton(R.string.cancel,
						CustomDialog.DISMISS).create();
		// The flag is set only after all controls exist. The following updatePreview then syncs
		// data and sets the enabled state of the image controls.
		initialized = true;
		updatePreview();
		return dialog;
	}
	
	/**
	 * Save text from editor.
	 */
	private void saveText() {
		data.setText(staticTextEdit.getText().toString());
	}
	
	/**
	 * Save if title should be shown.
	 */
	private void saveShowTitle() {
		data.displayTitle = displayTitleCheckBox.isChecked();
	}
	
	/**
	 * Save if units should be displayed.
	 */
	private void saveShowUnits() {
		data.displayUnits = displayUnitsCheckBox.isChecked();
	}
	
	/**
	 * Save text alignment.
	 */
	private void saveTextAlign() {
		data.textAlign = TextItem.TextAlign.values()[
				textAlignGroup.getCheckedIndex()];
	}
	
	/**
	 * Save unit position.
	 */
	private void saveUnitPosition() {
		data.unitPosition = TextItem.UnitPosition.values()[
				unitPositionGroup.getCheckedIndex()];
	}

	/**
	 * Refresh preview tool panel 
	 */
	private void refreshPreview() {
		// Marks the preview for re-rendering before invalidate, so the next draw reflects the
		// changed data.
		previewView.setRefreshNeeded(true);
		previewView.invalidate();
	}
	
	/**
	 * Create image from the item's icon with its tint and outline.
	 */
	private void applyImageTint() {
		// tinted icon
		data.image = ImageLoader.INSTANCE.load(
				Icons.INSTANCE.getDrawableRes(
				data.getIconKey()))
				.tint(data.getColor())
				.toBitmap();

		// apply outline
		data.image = BitmapTools.INSTANCE.addOutline(data.image, 
				(int)data.outlineSize, data.outlineColor);
	}
	
	/**
	 * Pulls every control into data in a fixed order: text, flags, outline, icon size and
	 * position. It then updates the enabled state, saves alignment and unit position, pushes the
	 * result to the parent and redraws the preview.
	 */
	@Override
	public void updatePreview() {
		// check if data are initialized
		if (!initialized) {
			return;
		}
		
		// prepare values
		saveText();
		saveShowTitle();
		saveShowUnits();
		// The slider's double becomes a float here. applyImageTint later truncates it to whole
		// pixels, so 2.7 gives a 2 px outline.
		data.outlineSize = (float)outlineSizeSlider.getValue();
		data.outlineColor = colorPicker.getColor();
		data.iconSize = (float)iconSizeSlider.getValue();
		data.iconPosition = TextItem
				.IconPosition.values()[iconPositionGroup.getCheckedIndex()];
		
		// enable groups
		removeImageButton.setEnabled(data.image != null);
		iconSizeSlider.setEnabled(data.image != null);
		iconPositionGroup.setEnabled(data.image != null);
		
		// prepare properties
		saveTextAlign();
		saveUnitPosition();
		
		// update in parent
		updateParent(data);
		
		// refresh panel view
		refreshPreview();
	}
	
	/**
	 * Handle result from the image select window.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
			case REQUEST_PICK_IMAGE:
				if (resultCode == Activity.RESULT_OK) {
					if (data != null) {
						try {
							// Resolves the picked content URI to a file path through the
							// MediaStore DATA column.
							Uri selectedImage = Uri.parse(data.getDataString());
							String[] filePathColumn = { MediaStore.Images.Media.DATA };
							Cursor cursor = requireActivity().
									getContentResolver().query(selectedImage,
									filePathColumn, null, null, null);
							File f;
							try {
								int columnIndex = cursor.getColumnIndexOrThrow(filePathColumn[0]);
								// The path is read from the first row. The cursor is closed in
								// finally even if the column lookup throws.
								cursor.moveToFirst();
								f = new File(cursor.getString(columnIndex));
							} finally {
								IoUtils.closeQuietly(cursor);
							}
							
							// read image
							if (!f.exists()) {
								Logger4.d("image not exists");
								Toasts.INSTANCE.showFileMissing();
								return;
							}
							BitmapFactory.Options imgInfo = BitmapTools.INSTANCE.readImageInfo(f);
							// The limit is on the total pixel count, 512*512 = 262144, not on each
							// side. A 600x400 image (240000 pixels) passes, while 513x512 (262656
							// pixels) is rejected. Unreadable image info is rejected too.
							if (imgInfo == null || imgInfo.outWidth * imgInfo.outHeight > 512 * 512) {
								Toasts.INSTANCE.show(
										ResourceUtils.format(
										R.string.dimension_too_big_limit_to_X, "512x512px"),
										Toasts.Duration.LONG);
								return;
							}
							// this.data is needed because the Intent parameter named data shadows
							// the field.
							this.data.image = BitmapFactory.decodeFile(f.getAbsolutePath());
							updatePreview();
						} catch (Exception e) {
							// Any exception thrown while looking up, checking or decoding the
							// image ends in a generic error toast and a log entry.
							Toasts.INSTANCE.showError();
							Logger4.e(e, "onActivityResult()");
						}
					}
				}
				break;
			default:
				// Request codes other than REQUEST_PICK_IMAGE go to the superclass unchanged.
				super.onActivityResult(requestCode, resultCode, data);
		}
	}

}
