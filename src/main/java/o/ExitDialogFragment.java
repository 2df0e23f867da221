/*
 * Handles leaving the app: back presses, the exit confirmation dialog, and stopping background
 * work before an activity finishes or moves to the background. Static handleBackPress picks a
 * close type, which shows the dialog through showCloseDialog, asks for a second press, or calls
 * closeApp directly. The dialog builds one row per DialogItem from createItems, and a timer
 * started in onResume refreshes those rows and the buttons every 500 ms on the main thread until
 * onStop. closeApp and performAllItems build a fresh item list and run each item's performAction,
 * while the static exitFlag records whether the activity should finish.
 */
package o;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dradenia.locus.core.R;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import app.Logger4;

/**
 * Main dialog that pops up when app is about to close.
 */
public class ExitDialogFragment extends BaseDialogFragment {

	/**
	 * Dialog variant read from the arguments in onCreate, 0 when none are set: 0 and 1 ask to
	 * exit, 2 forces exit, 4 forces restart, 6 recommends restart.
	 */
	private int finishType = 0;
	private BaseActivity activity;
	private DialogHelper dialogHelper;
	/**
	 * True when at least one item was enabled as the dialog was created; it lets updateButtons
	 * close the dialog once no row stays visible.
	 */
	private boolean hasActiveItems;
	private ListHeaderView activeProcessesHeader;
	private TextView activeProcessesInfo;
	private View separator;
	/**
	 * Rows attached to this dialog's container; countActiveItemsStatic and performAllItems build
	 * their own separate lists.
	 */
	private List<DialogItem> items;
	private Timer timer;
	/**
	 * Created in onAttach, so updates from the background Timer thread are posted back to the
	 * thread that attached the fragment.
	 */
	private Handler handler;

	// exit states variable
	private static boolean exitFlag = false;
	/**
	 * Close type of the previous back press, compared with the current one to detect a quick
	 * second press.
	 */
	private static int lastCloseType;
	/**
	 * Time of the last back press in milliseconds since the epoch; 0 until the first press.
	 */
	private static long lastBackPressTime = 0;

	/**
	 * Static entry used by the timer task to reach the private updateItems of a given dialog.
	 */
	static void updateDialogItems(ExitDialogFragment dialog) {
		dialog.updateItems();
	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		// The cast throws ClassCastException if the host is not a BaseActivity.
		activity = (BaseActivity) context;
		handler = new Handler();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (getArguments() != null) {
			finishType = getArguments().getInt("finishType", 0);
		}
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {

		// inflate layout
		View v = View.inflate(getActivity(), R.layout.main_close_dialog, null);

		activeProcessesHeader = v.findViewById(R.id.list_header_active_processes);
		items = createItems();
		LinearLayout container = v.findViewById(R.id.linear_layout_container);

		// Each row is added hidden; later timer ticks reveal the rows whose process is running.
		for (DialogItem item : items) {
			item.attach(this, container);
		}

		// Evaluated once, on a separate item list, and not recomputed while the dialog stays open.
		hasActiveItems = countActiveItemsStatic() > 0;

		this.separator = v.findViewById(R.id.view_separator);
		TextView tvInfo = v.findViewById(R.id.text_view_message);

		this.activeProcessesInfo = v.findViewById(R.id.text_view_active_processes_info);

		// init message
		boolean addNeutralButton;
		String title;
		String buttonOkText;
		// Any value other than 0, 1, 2, 4 or 6 leaves the title and button text empty but keeps
		// the minimize button.
		switch (finishType) {

			case 0:
			case 1:
				title = ResourceUtils.text(R.string.do_you_really_want_to_exit);
				buttonOkText = ResourceUtils.text(R.string.exit);
				addNeutralButton = true;
				break;

			case 2:
				title = ResourceUtils.text(R.string.you_have_to_exit_app_force);
				buttonOkText = ResourceUtils.text(R.string.exit);
				addNeutralButton = false;
				break;

			case 4:
				title = ResourceUtils.text(R.string.you_have_to_restart_app_force);
				buttonOkText = ResourceUtils.text(R.string.restart);
				addNeutralButton = false;
				break;

			case 6:
				title = ResourceUtils.text(R.string.you_have_to_restart_app_recommended);
				buttonOkText = ResourceUtils.text(R.string.restart);
				addNeutralButton = true;
				break;

			default:
				title = "";
				buttonOkText = "";
				addNeutralButton = true;
				break;
		}
		tvInfo.setText(title);

		// build dialog
		DialogHelper.Builder b = new DialogHelper.Builder(activity, addNeutralButton);
		// Only variants with a neutral button get a cancel listener; the forced variants 2 and 4
		// do not reset the exit flag on cancel.
		if (addNeutralButton) {
			b.setOnCancelListener(dialog -> cancelExit());
		}
		b.setContentView(v, false);
		// finishType goes straight to closeApp, so 4 and 6 show the restart notice before closing,
		// while 0, 1 and 2 just close.
		b.setPositiveButton(buttonOkText, (helper, view, which) -> {
			closeApp(activity, finishType);
			return true;
		});
		if (addNeutralButton) {
			// Minimize sends the app to the background only while some process row is visible;
			// with none, it just cancels the exit.
			b.setNeutralButton(R.string.minimize, (helper, view, which) -> {
				if (hasVisibleItems()) {
					minimizeApp();
				} else {
					cancelExit();
				}
				return false;
			});
		}
		dialogHelper = b.create();

		return dialogHelper;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Runs on the Timer thread; the UI update is posted through handler and skipped while
		// isActiveNow() is false.
		TimerTask task = new TimerTask() {
			public void run() {
				if (isActiveNow()) {
					handler.post(this::updateDialogItemsFromTask);
				}
			}

			private void updateDialogItemsFromTask() {
				updateDialogItems(ExitDialogFragment.this);
			}
		};
		// Without this, a second onResume before onStop would leave the older timer running
		// alongside the new one.
		if (this.timer != null) {
			this.timer.cancel();
		}
		this.timer = new Timer();
		// Passing the current date makes the first run immediate, then it repeats every 500 ms.
		this.timer.schedule(task, new Date(), 500L);
	}

	@Override
	public void onStop() {
		super.onStop();
		// Stops the refresh loop once the fragment stops; onResume starts a new one.
		if (this.timer != null) {
			this.timer.cancel();
			this.timer = null;
		}
	}

	private void updateItems() {
		for (DialogItem item : this.items) {
			item.update();
		}
		updateButtons();
	}

	private boolean hasVisibleItems() {
		boolean visible = false;
		for (DialogItem item : this.items) {
			if (item.isVisible()) {
				visible = true;
				break;
			}
		}
		return visible;
	}

	/**
	 * Three outcomes: visible rows show the process section and relabel the buttons as minimize
	 * and stop-and-exit; no visible rows but something active at creation closes the dialog, since
	 * every listed process has ended; nothing ever active hides the section and uses cancel and
	 * exit labels.
	 */
	private void updateButtons() {
		DialogButtons b = dialogHelper.getButtons();

		if (hasVisibleItems()) {
			this.activeProcessesHeader.setVisibility(View.VISIBLE);
			this.separator.setVisibility(View.VISIBLE);
			this.activeProcessesInfo.setVisibility(View.VISIBLE);
			if (isActionButtonsEnabled()) {
				b.setButtonText(DialogInterface.BUTTON_NEGATIVE, ResourceUtils.text(R.string.minimize));
				b.setButtonText(DialogInterface.BUTTON_POSITIVE, ResourceUtils.text(R.string.stop_and_exit));
			}
		} else if (hasActiveItems) {
			cancelExit();
		} else {
			this.activeProcessesHeader.setVisibility(View.GONE);
			this.separator.setVisibility(View.GONE);
			this.activeProcessesInfo.setVisibility(View.GONE);
			if (isActionButtonsEnabled()) {
				b.setButtonText(DialogInterface.BUTTON_NEGATIVE, ResourceUtils.text(R.string.cancel));
				b.setButtonText(DialogInterface.BUTTON_POSITIVE, ResourceUtils.text(R.string.exit));
			}
		}
	}
	
	/**
	 * Clearing the flag keeps a later shouldFinish check from ending the activity.
	 */
	private void cancelExit() {
		setExitFlag(false);
		dismissDialog();
	}

	/**
	 * Close type 5 clears the exit flag and moves the task to the background.
	 */
	private void minimizeApp() {
		closeApp(activity, 5);
		dismissDialog();
	}

	/**
	 * Get if this activity should finish.
	 * @return current state of the exit flag
	 */
	public static boolean shouldFinish() {
		return exitFlag;
	}

	/**
	 * The flag is static, so it is shared by every dialog and activity.
	 */
	public static void setExitFlag(boolean exitFlag) {
		ExitDialogFragment.exitFlag = exitFlag;
	}

	/**
	 * Show close dialog.
	 * @param act activity parent
	 * @param finishType type of finish
	 */
	public static void showCloseDialog(final CoreActivity act, final int finishType) {
		// check if we have active activity
		if (act == null || finishType == -1) {
			Logger4.d("showDialogFinish(" + act + ", " + finishType + "), unable to display 'close dialog'");
			return;
		}

		// run in UI thread
		act.runOnUiThread(() -> {
			// create dialog
			ExitDialogFragment dialog = new ExitDialogFragment();
			// finishType travels in the arguments Bundle, which onCreate reads back; every dialog
			// is shown under the same tag.
			Bundle args = new Bundle();
			args.putInt("finishType", finishType);
			dialog.setArguments(args);

			act.showDialog(dialog, "DIALOG_TAG_MAIN_CLOSE");
		});
	}


	public static boolean handleBackPress(BaseActivity activity) {
		return handleBackPress(activity, getDefaultCloseType());
	}

	/**
	 * Handle "back pressed" call in activities.
	 *
	 * @param activity instance of BaseActivity
	 * @param closeType 1 shows the close dialog, 2 asks for a second press, 3 closes the app,
	 *                  4 shows the close dialog while items are still active, other values minimize or finish
	 * @return handle as true/false (should BaseActivity.onBackPressed() be executed)
	 */
	public static boolean handleBackPress(BaseActivity activity, int closeType) {
		// reset exit flag
		setExitFlag(false);

		// second press within the time limit closes the app
		if (lastCloseType == 2 && closeType == 2 && (System.currentTimeMillis() - lastBackPressTime) < 2500) {
			// Example: type-2 presses at 0 ms and 1200 ms turn the second into 3, which closes the
			// app; a second press at 3000 ms instead shows the toast again. After a 3, the next
			// type-2 press starts the count over.
			lastCloseType = 3;
		} else {
			lastCloseType = closeType;
		}

		// make it last event
		lastBackPressTime = System.currentTimeMillis();
		// Switches on the possibly promoted value, not on closeType, so case 3 also covers a quick
		// second press.
		switch (lastCloseType) {

			case 1:
				setExitFlag(true);
				showCloseDialog(activity, 0);
				break;

			// ask for a second press
			case 2:
				setExitFlag(false);
				UserMessages.Companion.showToast(R.string.press_back_to_exit);
				break;

			// close application
			case 3:
				setExitFlag(true);
				closeApp(activity, 0);
				break;

			default:
				// Type 4, used when items are active, shows dialog variant 1 so the running
				// processes can be listed with the minimize choice.
				if (closeType == 4) {
					setExitFlag(true);
					showCloseDialog(activity, 1);
				} else {
					// normal exit when exit flag is set
					if (shouldFinish()) {
						activity.finish();
					} else {
						activity.moveTaskToBack(true);
					}
				}
				break;
		}

		// Every path returns true.
		return true;
	}

	/**
	 * Active processes take precedence over the confirm-exit setting: with a recording running, 4
	 * is returned even when the setting is off.
	 */
	private static int getDefaultCloseType() {
		if (countActiveItemsStatic() > 0) {
			return 4;
		} else if (AppSettings.INSTANCE.getInstance().getConfirmExitDialog()) {
			return 1;
		}

		return 2;
	}

	public static void closeApp(CoreActivity activity, int closeType) {
		// 4 and 6 show the restart notice, then fall through to the same delayed close as 0, 1 and
		// 2; 5 minimizes; any other value, such as 3 from a double press, sets the exit flag and
		// stops the items without finishing an activity.
		switch (closeType) {

			case 4:
			case 6:
				showAutoRestartNotice();
				// falls through to close
			case 0:
			case 1:
			case 2:
				closeAppDelayed(activity);
				break;

			case 5:
				setExitFlag(false);
				activity.moveTaskToBack(true);
				break;
			default:
				setExitFlag(true);
				performAllItems(activity);
				break;
		}
	}

	private static void showAutoRestartNotice() {
		// create message
		int seconds = 5;
		UserMessages.Message message = new UserMessages.Message(
				UserMessages.Type.SPECIAL,
				UserMessages.Priority.MEDIUM);
		message.setText(
				ResourceText.getFormattedText(R.string.automatic_restart_for_X_sec_A10, String.valueOf(seconds)));
		// The 5 seconds become a 5000 ms display duration, matching the number shown in the text.
		message.setDuration(seconds * 1000L);
		message.show();
	}

	/**
	 * Items are stopped before any activity finishes. A caller that is not a BaseActivity, while a
	 * main activity exists, triggers prepareExit and has the main activity finished 500 ms later;
	 * otherwise the given activity finishes at once.
	 */
	private static void closeAppDelayed(CoreActivity activity) {
		setExitFlag(true);
		performAllItems(activity);
		if (!(activity instanceof BaseActivity) && AppContext3.getMainActivity() != null) {
			AppLauncher.INSTANCE.prepareExit();
			TaskRunner.runDelayed(500L, ExitDialogFragment::finishCurrentActivity);
		} else {
			activity.finish();
		}
	}

	/**
	 * Returns kotlin.Unit so the method reference fits a Kotlin function type; the main activity
	 * is looked up again when the task runs.
	 */
	static kotlin.Unit finishCurrentActivity() {
		BaseActivity activity = AppContext3.getMainActivity();
		if (activity != null) {
			activity.finish();
		}

		return kotlin.Unit.INSTANCE;
	}

	/**
	 * Get count of still active items
	 * @return count of active items
	 */
	public static int countActiveItemsStatic() {
		// Builds a fresh item list on each call, which also goes through the close-dialog
		// listener, and counts isEnabled only; these rows are never attached.
		int count = 0;
		for (final DialogItem item : createItems()) {
			if (item.isEnabled()) {
				count++;
			}
		}
		return count;
	}

	/**
	 * Execute internal actions.
	 */
	private static void performAllItems(CoreActivity activity) {
		// Each item checks isEnabled itself, so idle processes are left untouched.
		for (final DialogItem item : createItems()) {
			item.performAction(activity);
		}

	}

	// ITEMS

	public static abstract class DialogItem {

		/**
		 * Set by attach; the stop button handler uses it to refresh the dialog buttons.
		 */
		private ExitDialogFragment owner;
		private View view;

		/**
		 * Called from onCreateDialog, after onAttach has set owner.activity; rows start as GONE.
		 */
		private void attach(ExitDialogFragment dialog, ViewGroup container) {
			owner = dialog;
			view = createView(owner.activity);
			view.setVisibility(View.GONE);
			container.addView(view);
		}

		protected abstract View createView(CoreActivity activity);

		protected View getView() {
			return this.view;
		}

		/**
		 * Does nothing for items that were never attached, such as those in the static helper
		 * lists.
		 */
		private void update() {
			if (getView() == null) {
				return;
			}

			if (isEnabled()) {
				AnimUtils.show(getView(), null);
			} else if (!isEnabled()) {
				AnimUtils.hide(getView(), (ViewAnimation.Listener) null);
			}
		}

		/**
		 * Reads the actual view visibility rather than isEnabled, so a row counts only once it is
		 * shown.
		 */
		private boolean isVisible() {
			return getView() != null && getView().getVisibility() == View.VISIBLE;
		}

		/**
		 * The row layout must contain image_button_01; the button is returned so callers can
		 * change its icon.
		 */
		protected ImageButton setupMoreButton(View view, View.OnClickListener listener) {
			ImageButton button = view.findViewById(R.id.image_button_01);
			button.setImageResource(R.drawable.ic_more_ver);
			button.setOnClickListener(listener);
			return button;
		}

		/**
		 * After the item's own stop action, the row is hidden and the dialog buttons are
		 * recomputed, which may dismiss the dialog when no active row remains visible.
		 */
		protected void setupStopButton(View view, View.OnClickListener listener) {
			ImageButton button = view.findViewById(R.id.image_button_stop);
			button.setImageResource(R.drawable.ic_text_stop);
			button.setOnClickListener((View v) -> {
				listener.onClick(v);
				AnimUtils.hide(getView(), (ViewAnimation.Listener) null);
				owner.updateButtons();
			});
		}

		protected abstract boolean isEnabled();

		protected abstract void performAction(CoreActivity activity);
	}

	/**
	 * Order is track recording, map downloads, data downloads, navigation; the mutable list is
	 * then passed to the close-dialog listener before being returned.
	 */
	private static List<DialogItem> createItems() {
		List<DialogItem> list = new ArrayList<>();

		// TRACK RECORDING
		list.add(new DialogItem() {
			protected View createView(final CoreActivity activity) {
				View row = View.inflate(activity, R.layout.main_close_dialog_track_record, null);
				setupMoreButton(row, (View v) -> onTrackRecordClick(activity, v)).setImageResource(R.drawable.ic_delete);
				// The stop button saves the recording to the profile target, while performAction
				// calls stopAndSave instead; the other button discards it.
				setupStopButton(row, view -> TrackRecorder.INSTANCE.stop(activity, TrackRecorder.SaveTarget.PROFILE, ActionSource.CLOSE_DIALOG));
				return row;
			}

			private static void onTrackRecordClick(final CoreActivity activity, View view) {
				TrackRecorder.INSTANCE.discard(activity);
			}

			protected boolean isEnabled() {
				return RecordingState.running;
			}

			protected void performAction(final CoreActivity activity) {
				if (isEnabled()) {
					TrackRecorder.INSTANCE.stopAndSave(activity, true, null, ActionSource.CLOSE_DIALOG);
				}
			}
		});


		// MAPS DOWNLOADER
		list.add(new DialogItem() {
			protected View createView(final CoreActivity activity) {
				View row = View.inflate(activity, R.layout.main_close_dialog_map_download, null);
				// The more button opens the map download screen; the stop button and performAction
				// both stop every map download.
				setupMoreButton(row, (View v) -> MapDownloadScreen.open(activity));
				setupStopButton(row, view -> MapDownloader.stopAll());
				return row;
			}

			protected boolean isEnabled() {
				return MapDownloader.isRunning();
			}

			protected void performAction(final CoreActivity activity) {
				if (isEnabled()) {
					MapDownloader.stopAll();
				}
			}
		});

		// DATA DOWNLOADER
		list.add(new DialogItem() {
			protected View createView(final CoreActivity activity) {
				View row = View.inflate(activity, R.layout.main_close_dialog_data_download, null);
				// The stop button cancels the current data download, while performAction calls the
				// static stopAll.
				setupStopButton(row, view -> DataDownloader.getInstance().cancel(true));
				return row;
			}

			protected boolean isEnabled() {
				return DataDownloadState.isRunning();
			}

			protected void performAction(final CoreActivity activity) {
				if (isEnabled()) {
					DataDownloader.stopAll();
				}
			}
		});

		// NAVIGATION
		list.add(new DialogItem() {
			protected View createView(final CoreActivity activity) {
				View row = View.inflate(activity, R.layout.main_close_dialog_navigation, null);
				// The stop button and performAction both stop navigation through AppContext3.
				setupStopButton(row, view -> onNavigationClick(view));
				return row;
			}

			private static void onNavigationClick(View view) {
				AppContext3.getNavigation().stop();
			}

			protected boolean isEnabled() {
				return NavigationState.isActive();
			}

			protected void performAction(final CoreActivity activity) {
				if (isEnabled()) {
					AppContext3.getNavigation().stop();
				}
			}
		});


		// inform via listener
		AppContext3.getCloseDialogListener().onCreateItems(list);

		return list;
	}

}
