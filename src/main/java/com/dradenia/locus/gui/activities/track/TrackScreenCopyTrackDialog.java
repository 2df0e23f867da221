package com.dradenia.locus.gui.activities.track;

import app.DialogBuilder;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;

import com.dradenia.android.library.core.gui.DialogFragmentEx;
import com.dradenia.android.library.core.utils.workerTask.WorkerTaskDialog;
import com.dradenia.locus.core.R;

import java.util.ArrayList;
import java.util.List;

import o.AlertDialogBuilder;
import o.CommandsGenerator;
import o.CreateCopyClickListener;
import o.DataFolders;
import o.DataProvider;
import o.FolderChooser;
import o.FolderChooserCallback;
import o.GenerateCommandsHintClickListener;
import o.ItemStorage;
import o.KeyboardUtils;
import o.MessageDialog;
import o.NavigationPoints;
import o.ReverseOrderHintClickListener;
import o.StringUtils;
import o.TaskProgress;
import o.TaskWorker;
import o.ToastHelper;
import o.Track;
import o.TrackCopier;
import o.TrackEditor;
import o.TrackSources;
import o.Waypoint;
import o.WaypointUtils;
import kotlin.Unit;
import app.Logger4;

/**
 * Dialog for creating a copy of the track in a selected data folder.
 */
public class TrackScreenCopyTrackDialog extends DialogFragmentEx {

	// main parent
	private TrackScreen trackScreen;
	private Track track;

	// interface components
	private EditText nameField;
	private FolderChooser folderChooser;
	private EditText descriptionField;

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		
		// save main parent
		this.trackScreen = (TrackScreen) context;
		
		// load object
		track = trackScreen.getTrack();
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		// check root
		TrackScreen trackScreen = (TrackScreen) ƚ();
		if (trackScreen == null) {
			// finish dialog
			ι();
			return null;
		}

		// initialize content
		View v = View.inflate(ƚ(), R.layout.track_screen_copy_track_dialog, null);

		// init name field
		nameField = (EditText)v.findViewById(R.id.editTextName);
		// Default name is the original with " - copy" appended, e.g. "Morning ride" becomes
		// "Morning ride - copy".
		nameField.setText(track.getName() + " - copy");
		
		// init folder chooser
		folderChooser = (FolderChooser)v.findViewById(R.id.data_folder_chooser);
		long rootFolderId = DataFolders.INSTANCE.getRootFolderId();
		long currentFolderId = rootFolderId;
		// Only tracks with source type 1 have a database folder to start from; all others start at
		// the root folder.
		if (TrackSources.INSTANCE.getSourceType(track) == 1) {
			currentFolderId = TrackSources.INSTANCE.getDatabase()
					.getFolderId(track.getId());
		}
		folderChooser.init(2,
				currentFolderId, FolderChooserCallback.INSTANCE);

		// create description field
		descriptionField = (EditText)v.findViewById(R.id.editTextDescription);
		// Prefilled from parameter 30, the same key that performCopy writes the new description
		// to.
		descriptionField.setText(track.getParameter(30));
		
		// if dialog is not restored from saved state, focus name field
		if (savedInstanceState == null) {
			// focus and select name row
			KeyboardUtils.INSTANCE.requestFocus(nameField);
		}
		
		// create inner checkboxes
		CheckBox ckReverseOrder = (CheckBox) v.findViewById(R.id.checkbox_reverse_order);
		ImageButton ib1 = (ImageButton) v.findViewById(R.id.image_button_reverse_order_hint);
		ib1.setImageResource(R.drawable.ic_question_circle);
		ib1.setOnClickListener(new ReverseOrderHintClickListener(trackScreen));
		CheckBox ckGenerateCommands = (CheckBox) v.findViewById(R.id.checkbox_generate_commands);
		ImageButton ib2 = (ImageButton) v.findViewById(R.id.image_button_generate_commands_hint);
		ib2.setImageResource(R.drawable.ic_question_circle);
		ib2.setOnClickListener(new GenerateCommandsHintClickListener(trackScreen));

		AlertDialogBuilder.Builder alert = new AlertDialogBuilder.Builder(ƚ(), true);
		alert.setTitle(R.string.create_copy, R.drawable.ic_copy);
		alert.setView(v, true);
		alert.setPositiveButton(R.string.create, new CreateCopyClickListener(this, ckReverseOrder, ckGenerateCommands));
		alert.setNegativeButton(R.string.cancel, AlertDialogBuilder.CLOSE);

		return alert.create();
	}

	private static void showReverseOrderHint(TrackScreen trackScreen, View view){
			DialogBuilder dialog = new DialogBuilder(trackScreen, DialogBuilder.DialogType.INFO);
			dialog.setMessage(R.string.reverse_order_hint).show();
	}

	private static void showGenerateCommandsHint(TrackScreen trackScreen, View view){
			DialogBuilder dialog = new DialogBuilder(trackScreen, DialogBuilder.DialogType.INFO);
			dialog.setMessage(R.string.generate_commands_info).show();
	}

	private boolean onCreateClick(CheckBox ckReverseOrder, CheckBox ckGenerateCommands,
								  AlertDialogBuilder dialog, View view, int id) {
		// get target folder
		long targetFolderId = folderChooser.getSelectedFolderId(true);
		// A negative id means no usable folder was chosen, so nothing is copied.
		if (targetFolderId < 0) {
			return false;
		}

		// get name
		String name = StringUtils.getTextOrNull(nameField);
		// Without a name the copy is not started.
		if (name == null) {
			return false;
		}

		// perform action
		performCopy(targetFolderId, name,
				descriptionField.getText().toString(),
				ckReverseOrder.isChecked(),
				ckGenerateCommands.isChecked());

		// if we are here, everything is OK
		return true;
	}

	/**
	 * Internal method for creating copy of current track to target
	 * data folder with specific name and description.
	 * @param folderId target folder to save track
	 * @param name new name for track
	 * @param description new description for track
	 * @param reverseOrder {@code true} to reverse order of the copy
	 * @param generateCommands {@code true} to generate navigation commands
	 */
	private void performCopy(final long folderId, final String name,
							 final String description, final boolean reverseOrder, final boolean generateCommands) {
		// build dialog for async task
		WorkerTaskDialog dialog = new WorkerTaskDialog();
		// Copying, reversing, command generation, naming and inserting all run in the worker; r
		// carries the outcome to onFinished.
		dialog.setWorker(new TaskWorker() {

			// result holder
			boolean r = false;

			@Override
			public void doInBackground(TaskProgress task) {
				// Any exception is logged and leaves r false, so onFinished shows an error and the
				// dialog stays open.
				try {
					// get copy of current track
					Track copy = TrackCopier.copy(
							track, true, DataProvider.getDefault());
					// reverse order of the copy
					if (reverseOrder) {
						// Reversing runs before command generation, so commands are generated on
						// the reversed track.
						new TrackEditor(copy).reverse();
					}
					// if generate commands
					if (generateCommands) {
						// Generation returns a new Track, so copy is reassigned; name, description
						// and styles are set afterwards so they land on the final object.
						copy = addNavigationCommands(copy);
					}
					// set name and description
					copy.setName(name);
					copy.setParameter(30, description);

					// copy some extra parameters from current object
					copy.setStyle(track.getStyle());
					copy.setHighlightStyle(track.getHighlightStyle());

					// use task to save new track
					ItemStorage.InsertTask task2
							= new ItemStorage.InsertTask(
							copy, copy.getDataType());
					task2.setFolderId(folderId);
					ItemStorage.INSTANCE.insert(task2);
					r = true;
				} catch (Exception e) {
					Logger4.e(e, "performCopy()");
				}
			}@Override
			public void onFinished() {
				// The dialog closes only when the insert succeeded.
				if (r) {
					ToastHelper.INSTANCE.notifyDone();
					// close dialog
					TrackScreenCopyTrackDialog.this.ι();
				} else {
					// notify user about error
					ToastHelper.INSTANCE.showError();
				}
			}

			// Navigation points are dropped. Every other waypoint has its navigation data cleared
			// and is inserted again into the generated track. The loop runs backwards, so the
			// waypoints go back in reverse of their original order.
			private Track addNavigationCommands(Track track) {
				// keep waypoints that are not navigation points
				List<Waypoint> keptWaypoints = new ArrayList<>();
				for (int index = track.getWaypoints().size()-1 ; index >= 0 ; index--) {
					Waypoint waypoint = (Waypoint) track.getWaypoints().get(index);
					if (!NavigationPoints.isNavigationPoint(waypoint, false)) {
						WaypointUtils.clearNavigationData(waypoint);
						keptWaypoints.add(waypoint);
					}
				}

				// generate commands and put kept waypoints back
				Track rTrack = new CommandsGenerator(track,
						CommandsGenerator.Precision.MEDIUM)
						.generate(1000000001L);
				TrackEditor editor = new TrackEditor(rTrack);
				for (Waypoint waypoint : keptWaypoints) {
					editor.insertWaypoint(waypoint, false);
				}
				return rTrack;
			}});
		trackScreen.showDialog(dialog,
				"DIALOG_TAG_CREATE_COPY");
	}
	public static Unit lookupItem(Long id) {
		return findItem(id);
	}

	public static boolean handleCreateClick(final com.dradenia.locus.gui.activities.track.TrackScreenCopyTrackDialog dialog, final CheckBox ckReverseOrder, final CheckBox ckGenerateCommands, final AlertDialogBuilder dialog2, final View view, final int id) {
		return dialog.onCreateClick(ckReverseOrder, ckGenerateCommands, dialog2, view, id);
	}


	private static Unit findItem(Long id) {
		return null;
	}

	public static void onReverseOrderHintClick(final com.dradenia.locus.gui.activities.track.TrackScreen trackScreen, final View view) {
		showReverseOrderHint(trackScreen, view);
	}

	public static void onGenerateCommandsHintClick(final com.dradenia.locus.gui.activities.track.TrackScreen trackScreen, final View view) {
		showGenerateCommandsHint(trackScreen, view);
	}

}
