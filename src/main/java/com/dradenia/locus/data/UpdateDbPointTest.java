/*
 * Asks the user what to do with an imported waypoint that already exists, blocks the calling
 * thread until an answer arrives, then routes the point to the subclass's ignorePoint, mergePoint
 * or overwritePoint. requestDecision publishes itself and the point in static fields, posts the
 * confirmation dialog and waits on the shared lock. Each dialog button writes its decision into
 * the published instance and notifies the lock. Once applyToAll is set, either by the constructor
 * or by the dialog's checkbox, later calls reuse the last decision without showing a dialog.
 */
package com.dradenia.locus.data;

import common.CustomDialog;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.dradenia.android.library.core.gui.DialogFragmentEx;
import com.dradenia.locus.core.R;

import o.ActivityBase;
import o.AppSettings;
import app.BooleanSetting;
import app.DialogBuilder;
import o.KeyboardHelper;
import app.MergeChecker;
import o.ResourceUtils;
import app.Waypoint;
import app.Logger4;
import kotlin.Unit;

public abstract class UpdateDbPointTest {

	/** lock used while waiting for the user's decision */
	private static final Object lock = new Object();
	/**
	 * When true, requestDecision skips the dialog and reuses the stored decision.
	 */
	private boolean applyToAll;
	/**
	 * An import type of 1 hides the apply-to-all checkbox and makes the merge hint depend on
	 * MergeChecker.canMerge.
	 */
	private final int importType;
	/**
	 * Static so the dialog fragment, which holds no reference to this object, can read the point
	 * and reach the waiting instance. It is set together with instance only while a request is
	 * waiting.
	 */
	private static Waypoint pendingPoint;
	private int mergeLabelRes;
	/**
	 * 1 = overwrite<br/>
	 * 2 = merge<br/>
	 * 0 = ignore<br/>
	 */
	private int decision;
	private static UpdateDbPointTest instance;

	/**
	 * Passing true presets decision to 1, so every call overwrites without asking. Otherwise
	 * decision stays 0 until a request sets it.
	 */
	public UpdateDbPointTest(boolean applyToAll, int mergeType, int mergeLabel) {
		this.applyToAll = false;
		importType = mergeType;
		mergeLabelRes = mergeLabel;
		if (applyToAll) {
			this.applyToAll = true;
			decision = 1;
		}

	}

	public void setMergeLabel(int mergeLabel) {
		this.mergeLabelRes = mergeLabel;
	}

	public boolean requestDecision(ActivityBase activity, Waypoint point, String path) {
		if (applyToAll) {
			return dispatchDecision(decision, point, path);
		}
		synchronized (lock) {
			// -1 marks the decision as pending. The loop re-checks it after every wakeup, so a
			// spurious wakeup simply waits again.
			decision = -1;
			instance = this;
			pendingPoint = point;
			KeyboardHelper.INSTANCE.post(() -> showConfirmationDialog(activity));
			try {
				while (decision == -1) {
					lock.wait();
				}
			} catch (InterruptedException e) {
				// On interrupt the flag is restored. If no button has set the decision yet,
				// dispatchDecision receives -1 and returns false.
				e.printStackTrace();
				Thread.currentThread().interrupt();
			}

			Logger4.d("UpdateDbPointTest", "dismiss");
			// Clearing the statics lets a later request publish its own point. A button handler
			// that fires after this finds instance null and changes nothing.
			instance = null;
			pendingPoint = null;
			return dispatchDecision(decision, point, path);

		}
	}

	private static Unit showConfirmationDialog(ActivityBase activityBase) {
		activityBase.showFragment(new UpdateConfirmationDialog(), "DIALOG_TAG_CONFIRMATION");
		return Unit.INSTANCE;
	}

	private boolean dispatchDecision(int decision, Waypoint point, String path) {
		if (decision == 1) {
			return overwritePoint(point, path);
		}
		if (decision == 2) {
			return mergePoint(point, path);
		}
		if (decision == 0) {
			return ignorePoint(point, path);
		}

		// Any other value, such as the pending -1, processes nothing and reports false.
		return false;
	}

	public abstract boolean ignorePoint(Waypoint wpt, String path);
	
	public abstract boolean mergePoint(Waypoint wpt, String path);

	public abstract boolean overwritePoint(Waypoint wpt, String path);


	public static class UpdateConfirmationDialog extends DialogFragmentEx {

		/**
		 * The persisted apply-to-all choice, used as the checkbox's initial state.
		 */
		private final BooleanSetting applyToAllSetting =
				new BooleanSetting("KEY_B_UPDATE_DB_POINT_CONFIRM_APPLY_TO_ALL", false);

		@Override
		public Dialog createDialog2(Bundle savedInstanceState) {
			@SuppressLint("InflateParams")
			View v = View.inflate(ɍ(),
					R.layout.data_import_duplicate, null);


			// set message title
			((TextView) v.findViewById(R.id.text_view_title)).setText(pendingPoint.getName());
			// set message text
			TextView info = (TextView) v.findViewById(R.id.text_view_info);
			String toDisplay = ResourceUtils.getString(R.string.point_already_in_database_overwrite);
			// The merge hint is appended only when the boolean preference is on and either the
			// import type is not 1 or the point can be merged.
			if (AppSettings.INSTANCE.getPrefs().get() &&
					(instance.importType != 1 || MergeChecker.canMerge(pendingPoint))) {
				toDisplay += " (" + ResourceUtils.getString(R.string.import_data_hint_merge_geocaches) + ")";
			}

			info.setText(toDisplay);
			// add possibility to apply all confirmations
			final CheckBox applyToAllCb = (CheckBox) v.findViewById(R.id.checkbox_apply_to_all);
			if (instance.importType == 1) {
				applyToAllCb.setVisibility(View.GONE);
			} else {
				applyToAllCb.setChecked(applyToAllSetting.get());
			}

			// prepare builder
			CustomDialog.Builder db = new CustomDialog.Builder(ɍ(), false);
			db.setView(v, false);
			db.setPositive(R.string.overwrite,
					(source, view, id) -> onOverwriteClicked(applyToAllCb, source, view, id));
			// The neutral button label is the resource id given to the constructor or to
			// setMergeLabel.
			db.setNeutral(instance.mergeLabelRes,
					(source, view, id) -> onMergeClicked(applyToAllCb, source, view, id));
			db.setNegative(R.string.ignore,
					(source, view, id) -> onIgnoreClicked(applyToAllCb, source, view, id));

			return db.create();
		}

		private boolean onOverwriteClicked(CheckBox cb, DialogBuilder source, View view, int id) {
			UpdateDbPointTest target = instance;
			// A null instance means no request is waiting, so the click changes nothing and
			// returns true.
			if (target == null) {
				return true;
			}
			// check if user want to apply that to all following confirmations
			if (cb.isChecked()) {
				target.applyToAll = true;
				applyToAllSetting.set(true);
			}
			// Moving decision away from -1 is what ends the wait loop; notify only wakes the
			// waiting thread so it re-checks the value.
			target.decision = 1;
			synchronized (lock){
				lock.notify();
				return true;
			}
		}

		private boolean onMergeClicked(CheckBox cb, DialogBuilder source, View view, int id) {
			UpdateDbPointTest target = instance;
			if (target == null) {
				return true;
			}
			// check if user want to apply that to all following confirmations
			if (cb.isChecked()) {
				target.applyToAll = true;
				applyToAllSetting.set(true);
			}
			// Same flow as overwrite, with decision 2 (merge).
			target.decision = 2;
			synchronized (lock){
				lock.notify();
				return true;
			}
		}

		private boolean onIgnoreClicked(CheckBox cb, DialogBuilder source, View view, int id) {
			UpdateDbPointTest target = instance;
			if (target == null) {
				return true;
			}
			// check if user want to apply that to all following confirmations
			if (cb.isChecked()) {
				target.applyToAll = true;
				applyToAllSetting.set(true);
			}
			// Same flow as overwrite, with decision 0 (ignore).
			target.decision = 0;
			synchronized (lock){
				lock.notify();
				return true;
			}
		}
	}
}
