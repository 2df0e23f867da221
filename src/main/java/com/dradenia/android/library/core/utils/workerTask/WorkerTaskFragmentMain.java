package com.dradenia.android.library.core.utils.workerTask;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import app.Logger4;


/**
 * Fragment that forwards result of the worker task dialog to the hosting activity.
 */
public class WorkerTaskFragmentMain extends Fragment {

	/**
	 * The dummy keeps calls made while detached from failing; they only log a warning.
	 */
	private static final Callbacks DUMMY_CALLBACKS = WorkerTaskFragmentMain::logFinished;

	/**
	 * A callback interface that all activities containing this fragment must implement.	This
	 * mechanism allows activities to be notified when the task is finished.
	 */
	public interface Callbacks {
		/**
		 * Callback for finished loading data.
		 */
		void onTaskFinished();
	}

	private Callbacks callbacks = DUMMY_CALLBACKS;

	private static void logFinished() {
		Logger4.w("WorkerTaskFragmentMain", "sDummyCallbacks, finished");
	}

	/**
	 * Fragment manager used for dialog spawning.
	 */
	private FragmentManager fragmentManager;

	@Override
	public void onAttach(Context activity) {
		super.onAttach(activity);
		if (!(activity instanceof Callbacks)) {
			// Hosts must implement Callbacks; attaching to any other context throws.
			throw new IllegalStateException("Activity must implement fragment's callbacks.");
		}
		callbacks = (Callbacks) activity;
	}

	@Override
	public void onDetach() {
		super.onDetach();
		// Resetting on detach drops the reference to the old activity.
		callbacks = DUMMY_CALLBACKS;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// get fragment manager
		fragmentManager = getFragmentManager();

		// re-assign worker dialog target
		WorkerTaskDialog wt = (WorkerTaskDialog) fragmentManager
				.findFragmentByTag("task");
		if (wt != null) {
			// The retained dialog is rebound to this new instance, so results reach the current
			// activity after recreation. The dialog must have been shown with the tag "task".
			wt.setTargetFragment(this, 0);
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only a successful finish is forwarded. Cancellations and other request codes are
		// ignored.
		if (requestCode == 0 && resultCode == Activity.RESULT_OK) {
			callbacks.onTaskFinished();
		}
	}

}
