package com.dradenia.locus.gui.activities.data.filter;

import common.CustomDialog;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.dradenia.android.library.core.gui.DialogFragmentEx;
import com.dradenia.locus.core.R;

import java.util.Calendar;

import o.DataEvents;
import o.DatePickerHelper;
import app.DialogBuilder;
import o.ResourceUtils;
import app.TrackFilter;
import org.greenrobot.eventbus.EventBus;
import app.Logger4;

/**
 * Dialog that edits the track filter of one folder. It needs the long argument "folderId".
 */
public class TracksFilterDialog extends DialogFragmentEx {
	
	// keys for intent data
	private static final String KEY_FOLDER_ID = "folderId";
	
	// folder ID for which is this filter
	private long folderId;
	
	// main object for filtration
	private TrackFilter filter;
	
	// filter input fields
	private EditText nameEditText;
    private CheckBox dateFromCheck; 
    private DatePickerHelper dateFromPicker;
    private CheckBox dateToCheck; 
    private DatePickerHelper dateToPicker;
    private CheckBox invertCheck;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		
		// check if we have all params
		if (getArguments() == null || !getArguments().containsKey(KEY_FOLDER_ID)) {
			Logger4.w("TracksFilterDialog", "onAttach(" + activity + "), missing '" +
					KEY_FOLDER_ID + "' parameter");
			// Without a folder id the dialog closes and the filter stays null.
			dismiss();
			return;
		}

		// store specific folder id and create filter for
		// this folder
		folderId = getArguments().getLong(KEY_FOLDER_ID);
		filter = new TrackFilter(folderId);
	}

	/**
	 * The filter is rebuilt for folderId each time, so the fields are pre-filled from the stored
	 * filter state and not from earlier edits in this dialog.
	 */
	@Override
	public Dialog createDialog2(Bundle savedInstanceState) {
		// create filter object again
		filter = new TrackFilter(folderId);

		// create hierarchy
		View mainView = View.inflate(getContext(), R.layout.tracks_filter_dialog, null);
		nameEditText = (EditText) mainView.findViewById(R.id.edit_text_name);
		
	    // create date filter
	    LinearLayout layout = (LinearLayout) mainView.findViewById(R.id.linear_layout_date_from);
	    dateFromCheck = (CheckBox) layout.findViewById(R.id.checkbox_filter_date);
	    dateFromCheck.setText(R.string.filter_date_from);
	    // The pickers start hidden. Their enabled state follows the date checkboxes through the
	    // listeners below.
	    dateFromPicker = new DatePickerHelper(getContext(), layout, false);
	    dateFromPicker.setVisible(false);
	    dateFromPicker.setDateEnabled(true);

		// create date filter
	    layout = (LinearLayout) mainView.findViewById(R.id.linear_layout_date_to);
	    dateToCheck = (CheckBox) layout.findViewById(R.id.checkbox_filter_date);
	    dateToCheck.setText(R.string.filter_date_to);
	    dateToPicker = new DatePickerHelper(getContext(), layout, false);
	    dateToPicker.setVisible(false);
	    dateToPicker.setDateEnabled(true);

	    // set up invert filter input
	    invertCheck = (CheckBox) mainView.findViewById(R.id.checkbox_invert_filter);

		// create dialog
		final CustomDialog b = new CustomDialog.Builder(getContext(), true)
			.setTitle(R.string.filter, R.drawable.ic_filter)
			.setView(mainView, true)
			.setPositiveButton(R.string.filter, this::onFilterClick)
			.setNegativeButton(R.string.cancel, CustomDialog.CLOSE_LISTENER)
			.setNeutralButton(R.string.clear_filter, this::onClearClick)
			.create();

		// set up name input field
		nameEditText.setText(filter.getByName());
		nameEditText.setHint(ResourceUtils.getString(R.string.filter_by_name));

		// handle keyboard actions
		nameEditText.setOnKeyListener((v, keyCode, event) -> onKeyDismiss(b, v, keyCode, event));

		// pre-fill input fields
		dateFromCheck.setOnCheckedChangeListener(this::onDateFromChecked);
		dateFromCheck.setChecked(filter.getDateFromEnabled());
		dateFromPicker.setDate(filter.getDateFrom());
		
		dateToCheck.setOnCheckedChangeListener(this::onDateToChecked);
		dateToCheck.setChecked(filter.getDateToEnabled());
		dateToPicker.setDate(filter.getDateTo());

		// eventually mark invert checkbox
		invertCheck.setChecked(filter.getInvert());
		
		// return dialog
		return b;
	}

	private boolean onFilterClick(CustomDialog b, View v, int i) {
		applyFilter();
        return true;
	}
	
	private boolean onClearClick(CustomDialog b, View v, int i) {
		clearFilter();
		return true;
	}
	
	/**
	 * Enter only dismisses the dialog. Returning true consumes the key; other keys fall through.
	 */
	private static boolean onKeyDismiss(CustomDialog b, View v, int i, KeyEvent event) {
		switch (i) {
            case KeyEvent.KEYCODE_ENTER:
                b.dismiss();
                return true;
            default:
                break;
        }
        return false;
	}
	
	private void onDateFromChecked(CompoundButton cb, boolean b) {
		dateFromPicker.setEnabled(b);
	}

	private void onDateToChecked(CompoundButton cb, boolean b) {
		dateToPicker.setEnabled(b);
	}

	private void applyFilter() {
		// create filter and add all initial values
		TrackFilter x = new TrackFilter(folderId);
		// Reset first, so any field not set below keeps its default.
		x.reset();
		
		// fill values
		x.setByName(nameEditText.getText().toString());
        x.setDateFromEnabled(dateFromCheck.isChecked());
        // The from-date is stored even when its checkbox is off. The enabled flag decides whether
        // it is used.
        x.setDateFrom(dateFromPicker.getDate());
        x.setDateToEnabled(dateToCheck.isChecked());
        
        // move date to the end of the day (23:59:59)
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(dateToPicker.getDate());
        // 86399000 ms is 86400000 - 1000, which moves a midnight date to 23:59:59 of the same day,
        // so the whole end day is included.
        cal.add(Calendar.MILLISECOND, 86399000);
		x.setDateTo(cal.getTimeInMillis());
        
        // invert filter
        x.setInvert(invertCheck.isChecked());
		
        // apply filter
        boolean filterChanged = filter.updateFrom(x);
        
        // and notify parent that filtration has changed
        notifyFilterChanged(filterChanged);
	}
	
	/**
	 * Clearing goes through the same apply path as filtering, so listeners are notified only if
	 * something was actually set.
	 */
	private void clearFilter() {
		// create empty filter
		TrackFilter x = new TrackFilter(folderId);
		x.reset();
		
        // apply filter
        boolean filterChanged = filter.updateFrom(x);
        
        // and notify parent that filtration has changed
        notifyFilterChanged(filterChanged);
	}
	
	/**
	 * Notify parent that filtration has changed according to given parameter.
	 * @param filterChanged if <code>true</code> some filter parameter has really 
	 * changed and some list refresh should be done.
	 */
	private void notifyFilterChanged(boolean filterChanged) {
		// The event is posted only when apply() reported a real change, which avoids needless list
		// refreshes.
		if (filterChanged) {
	        EventBus.getDefault().post(new DataEvents.FilterChanged(folderId));	
		}
	}
	
}
