/*
 * Edits a DashboardInfo in a dialog: createDialog2 fills four text fields and three checkboxes
 * from the info given to setInfo, and the save button writes them back into that same object.
 * setInfo must be called before the dialog is built, because every field is read from it. Saving
 * needs a non-null trimmed name and version; otherwise nothing is changed and the handler returns
 * false.
 */
package com.dradenia.locus.features.dashboard;

import common.CustomDialog;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

import com.dradenia.android.library.core.gui.DialogFragmentEx;
import com.dradenia.locus.core.R;

import o.ActivityBase;
import o.DashboardInfo;
import o.InfoTextView;
import o.ResourceUtils;
import o.StringUtils;

/**
 * Dialog used for editing dashboard info.
 */
public class DashboardInfoEdit extends DialogFragmentEx {

	/** informations about dashboard we're going to edit */
	private DashboardInfo editedInfo;

	/**
	 * Keeps the reference rather than a copy, so saving changes the caller's object.
	 */
	public void setInfo(DashboardInfo editedInfo) {
		this.editedInfo = editedInfo;
	}

	@Override
	public Dialog createDialog2(Bundle savedInstanceState) {
		// prepare dialog builder
		ActivityBase activity = (ActivityBase) getActivity();
		@SuppressLint("InflateParams")
		View v = View.inflate(activity, R.layout.dashboard_info_edit, null);

		final EditText name, version, description, author;
		final CheckBox closeByBack, resizeByTop, resizeByBottom;

		// setup graphics
		((InfoTextView) v.findViewById(R.id.list_header_name_version)).
				setText(ResourceUtils.getString(R.string.name) + " & "
						+ ResourceUtils.getString(R.string.version));
		// Each view is filled from its matching field: title, version, description and author,
		// then the three panel flags.
		name = (EditText) v.findViewById(R.id.edit_text_name);
		name.setText(editedInfo.title);
		version = (EditText) v.findViewById(R.id.edit_text_version);
		version.setText(editedInfo.version);
		description = (EditText) v.findViewById(R.id.edit_text_description);
		description.setText(editedInfo.description);
		author = (EditText) v.findViewById(R.id.edit_text_author);
		author.setText(editedInfo.author);
		closeByBack = (CheckBox) v.findViewById(R.id.check_box_close_by_button_back);
		closeByBack.setChecked(editedInfo.isCloseByBack());
		resizeByTop = (CheckBox) v.findViewById(R.id.check_box_resize_by_top_panel);
		resizeByTop.setChecked(editedInfo.isResizeByTop());
		resizeByBottom = (CheckBox) v.findViewById(R.id.check_box_resize_by_bottom_panel);
		resizeByBottom.setChecked(editedInfo.isResizeByBottom());

		// prepare builder
		CustomDialog.Builder db = new CustomDialog.Builder(activity, true);
		db.setTitle(R.string.settings, R.drawable.ic_dashboard_edit);
		db.setView(v, true);
		// The save lambda captures all seven views, so saveInfo reads their current state at the
		// moment the button is pressed.
		db.setPositiveButton(R.string.save, (source, view, id) -> saveInfo(name, version, description, author,
				closeByBack, resizeByTop, resizeByBottom, source, view, id));
		// Cancel dismisses through the shared listener and leaves the info untouched.
		db.setNeutralButton(R.string.cancel, CustomDialog.DISMISS_LISTENER);

		return db.create();
	}

	private boolean saveInfo(final EditText name, final EditText version, final EditText description,
							 final EditText author, final CheckBox closeByBack, final CheckBox resizeByTop,
							 final CheckBox resizeByBottom, CustomDialog source, View view, int id) {
		// store values
		String nm = StringUtils.getTrimmedText(name);
		String vs = StringUtils.getTrimmedText(version);
		// A null from either trimmed value aborts before any field is written, so a rejected save
		// leaves the info exactly as it was.
		if (nm == null || vs == null) {
			return false;
		}

		editedInfo.title = nm;
		// Description and author are stored as typed, without trimming, unlike name and version.
		editedInfo.description = description.getText().toString();
		editedInfo.version = vs;
		editedInfo.author = author.getText().toString();
		editedInfo.setCloseByBack(closeByBack.isChecked());
		editedInfo.setResizeByTop(resizeByTop.isChecked());
		editedInfo.setResizeByBottom(resizeByBottom.isChecked());

		// Returning true after all seven writes reports the save as handled.
		return true;
	}
}
