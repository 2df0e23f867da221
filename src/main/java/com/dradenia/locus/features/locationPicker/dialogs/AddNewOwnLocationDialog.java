/*
 * Lets the user add a named own location through a dialog with a name field, an icon button and a
 * coordinates panel that starts at the current location. Tapping the icon button opens an icon
 * chooser, and the chosen icon is loaded back into the button. The positive button checks the name
 * and the point, then stores them together with the button's icon path. Activity results go to the
 * coordinates panel first.
 */
package com.dradenia.locus.features.locationPicker.dialogs;

import common.CustomDialog;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;

import com.dradenia.android.library.core.gui.DialogFragmentEx;
import com.dradenia.locus.core.R;
import com.dradenia.locus.utils.graphics.icons.ChooseIconDialog;

import o.AppContext;
import o.AppSettings;
import o.BaseActivity;
import o.CoordinatesPanel;
import o.IconHelper;
import o.TrackPoint;
import o.ResourceUtils;
import o.StringUtils;
import o.Track;

public class AddNewOwnLocationDialog extends DialogFragmentEx {
	// host activity
	private BaseActivity activity;
	// form for location choosing
	private CoordinatesPanel form;
	// view for entering name
	private EditText nameField;
	// button for setting icon
	private ImageButton iconButton;

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		// The host context must be a BaseActivity; attaching to any other context
		// throws ClassCastException here.
		activity = (BaseActivity)context;
	}

	@Override
	public Dialog createDialog2(Bundle savedInstance) {
		// inflate add layout
		View root = View.inflate(activity, R.layout.get_location_new_location, null);
		nameField = (EditText) root.findViewById(R.id.edit_text_name);

		// prepare icon button
		iconButton = (ImageButton) root.findViewById(R.id.image_button_icon);
		iconButton.setOnClickListener(this::chooseIcon);
		// The starting icon is the stored default point icon setting, or the default icon resource
		// when that setting is absent.
		IconHelper.INSTANCE.loadIcon(AppSettings.instance.get("KEY_S_POINT_DEFAULT_ICON", ResourceUtils.getString(R.string.map_icons_default)), iconButton);

		// prepare form layout
		form = new CoordinatesPanel(activity, this, root);
		form.setPoint(new TrackPoint(AppContext.getInstance().getCurrentLocation()), 10105, 20020);
		form.setMode(CoordinatesPanel.EditMode.NOT_NOTIFY);

		CustomDialog.Builder builder = new CustomDialog.Builder(activity, true);
		builder.setTitle(ResourceUtils.getString(R.string.own_location), R.drawable.ic_pick_own_location);
		builder.setView(root, true);
		builder.setPositiveButton(R.string.add, this::saveLocation);
		builder.setNegativeButton(R.string.cancel, CustomDialog.DISMISS);
		return builder.create();
	}

	private void chooseIcon(View view) {
		ChooseIconDialog.Launcher.showPointsDialog(activity, this::updateIcon);
	}

	private void updateIcon(ChooseIconDialog.SelectedIcon iconInfo) {
		IconHelper.INSTANCE.loadIcon(iconInfo.getIconName(), iconButton);
	}

	/**
	 * Returns false without storing anything when the name is empty or null, or when the panel
	 * gives no point; otherwise it returns true after storing.
	 */
	private boolean saveLocation(CustomDialog dialog, View button, int which) {
		// check name
		String name = StringUtils.getText(nameField);
		if (TextUtils.isEmpty(name)) {
			return false;
		}

		// check position
		TrackPoint location = form.getPoint(true);
		if (location == null) {
			return false;
		}

		// create new own location
		Track wpt = new Track(name, location);

		// store owned location
		o.Location.INSTANCE.addOwnLocation(wpt, IconHelper.INSTANCE.getIconPath(iconButton));
		return true;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The coordinates panel gets each result first; only a result it does not handle goes on
		// to the superclass.
		if (!form.onActivityResult(requestCode, resultCode, data)) {
			super.onActivityResult(requestCode, resultCode, data);
		}
	}
}
