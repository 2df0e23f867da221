package com.dradenia.locus.features.mapDownload;

import common.CustomDialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dradenia.android.library.core.gui.DialogFragmentEx;
import com.dradenia.locus.core.R;

import o.ActivityBase;
import o.AnimationUtils;
import o.BaseActivity;
import o.Dialog3;
import app.DialogBuilder;
import o.MapDownloadTask;
import o.MapInfo;
import o.ResourceUtils;
import o.ThemeColors;
import app.Logger4;

public class MapDownloadCreatingDialog extends DialogFragmentEx {
	/**
	 * Shows dialog.
	 * @param parent activity where we can show dialog
	 */
	public static void show(ActivityBase parent) {
		MapDownloadCreatingDialog mcd = new MapDownloadCreatingDialog();
		parent.showDialog(mcd, "DIALOG_TAG_MAP_DOWNLOAD_CREATING");
	}

	// activity reference
	private BaseActivity activity;
	// interface handler
	private Handler handler;
	// holder with main map content
	private DialogBuilder dialog;
	// progress bar
	private ProgressBar progressBar;
	// title text view
	private TextView titleView;
	// data shown while generating MAP
	private LinearLayout dataLayout;
	// divider used under data layout
	private View dividerView;
	// stats view
	private TextView statsView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// prepare context
		activity = (BaseActivity) ƚ();

		// and handler
		handler = new Handler();
	}

	@Override
	public Dialog createDialog2(Bundle savedInstanceState) {
		CustomDialog.Builder builder = new CustomDialog.Builder(ƚ(), true);
		builder.setTitle(ResourceUtils.getString(R.string.downloading), R.drawable.ic_map_download);
		builder.setView(createProgressView(), true);
		builder.setPositiveButton(activity.getString(R.string.pause).toUpperCase(), this::pauseDownload);
		builder.setNegativeButton(activity.getString(R.string.abort).toUpperCase(), this::confirmFinish);
		dialog = builder.create();
		// Buttons start hidden; updateButtons shows them again only once a running task reports
		// progress.
		hideButtons();
		return dialog;
	}

	private boolean confirmEnd(DialogBuilder dialog, View button, int which) {
		// end map tile creating
		new DialogBuilder(activity, DialogBuilder.DialogType.QUESTION).setMessage(R.string.do_you_really_want_to_end_download)
		        .setPositiveListener(this::abortDownload).show();
		return false;
	}

	private boolean pauseDownload(DialogBuilder dialog, View button, int which) {
		MapDownloadTask.pause();
		hideButtons();
		return true;
	}

	/**
	 * Confirm if user wants to cancel content creating.
	 * @param dialog parent dialog
	 * @param button clicked button
	 * @return should we confirm dialog
	 */
	private boolean confirmFinish(DialogBuilder dialog, View button, int which) {
		// Aborting needs two confirmations: this question, then confirmEnd's question, whose
		// positive answer calls abortDownload.
		CustomDialog.Builder builder = new CustomDialog.Builder(activity, CustomDialog.Builder.Type.QUESTION);
		builder.setMessage(R.string.do_you_want_to_finish_download);
		builder.setPositiveButton(Html.fromHtml(ResourceUtils.getString(R.string.finish_download)), this::confirmEnd);
		builder.setPositiveButtonColor(ThemeColors.INSTANCE.getAccentColor());
		builder.setNegativeButton(R.string.cancel, CustomDialog.DISMISS);
		builder.show();
		return false;
	}

	private boolean abortDownload(DialogBuilder dialog, View button, int which) {
		MapDownloadTask.abort();
		hideButtons();
		return true;
	}

	private void updateButtons(MapDownloadTask task) {
		// No dialog exists before createDialog2, so early progress calls skip the buttons.
		if (dialog == null)
			return;
		// Once the task stops running, buttons keep whatever visibility they last had.
		if (task == null || !MapDownloadTask.isRunning())
			return;

		// set visibility of positive button
		dialog.getButtons().setButtonVisibility(DialogInterface.BUTTON_POSITIVE,
		    task.canPause() ? View.VISIBLE : View.GONE);

		// set visibility of negative button
		dialog.getButtons().setButtonVisibility(DialogInterface.BUTTON_NEGATIVE, View.VISIBLE);
	}

	private void hideButtons() {
		if (dialog == null)
			return;
		dialog.getButtons().setVisibility(View.GONE);
	}

	private View createProgressView() {
		// inflate layout
		View main = View.inflate(activity, R.layout.map_creator_screen_create, null);

		// prepare elements
		titleView = (TextView) main.findViewById(R.id.text_view_title);

		// prepare progress bar
		progressBar = (ProgressBar) main.findViewById(R.id.progress_bar);
		// The bar stays indeterminate until the first progress value of at least 1 arrives.
		progressBar.setIndeterminate(true);

		// data containers
		dataLayout = (LinearLayout) main.findViewById(R.id.linear_layout_data);
		dividerView = main.findViewById(R.id.view_divider_horizontal);
		statsView = (TextView) main.findViewById(R.id.text_view_stats);

		// return prepared layout
		return main;
	}

	@Override
	public void onResume() {
		super.onResume();

		// add this dialog to MapDownloadTask
		MapDownloadTask.registerDialog(this);
	}

	@Override
	public void onPause() {
		super.onPause();

		// remove this dialog from MapDownloadTask
		MapDownloadTask.unregisterDialog();
	}

	/**
	 * Mark that task is finished. Run on UI thread.
	 */
	public void setFinished(final MapDownloadTask task, final boolean success) {
		// May be called from a worker thread; the UI work is posted to the handler and a failure
		// to post is only logged.
		try {
			handler.post(new Runnable() {
				@Override
				public void run() {
					showFinished(success, task);
				}
			});
		} catch (Exception e) {
			Logger4.e(e, "MapDownloadCreatingDialog", "setFinished(" + success + ")");
		}
	}

	/**
	 * Show that task has been finished
	 */
	private void showFinished(boolean success, MapDownloadTask task) {
		// show basic message
		if (titleView != null) {
			titleView.setText(R.string.finished);
		}

		// hide buttons when it's not a success
		if (!success) {
			// hide buttons
			hideButtons();
		}

		// Finishing forces 100 so the bar shows full; a finished task also hides the stats and
		// divider.
		applyProgress(task, 100);
	}

	public void setLayoutInfo(final CharSequence info, final boolean clean) {
		try {
			handler.post(new Runnable() {
				@Override
				public void run() {
					applyLayoutInfo(clean , info);
				}
			});
		} catch (Exception e) {
			Logger4.e(e, "MapDownloadCreatingDialog", "setLayoutInfo(" + info + ")");
		}
	}

	/**
	 * Set layout info for generating MAP
	 * @param clean clean old text
	 * @param info info to set
	 */
	private void applyLayoutInfo(boolean clean, CharSequence info) {
		if (dataLayout == null)
			return;

		// get first view
		View view = dataLayout.getChildAt(0);

		// check if we want to clean user data
		if (view instanceof  TextView && clean) {
			((TextView) view).setText(info);
		} else {
			// prepare user information text view
			TextView tv = AnimationUtils.INSTANCE.createTextView(activity);
			tv.setText(Html.fromHtml(info.toString()));
			// Index 0 puts the newest line on top.
			dataLayout.addView(tv, 0);
		}
	}

	/**
	 * Update progress
	 * @param task calling object
	 * @param progress current progress
	 */
	private void updateProgress(MapDownloadTask task, int progress) {
		applyProgress(task, progress);
	}

	public void postProgress(final MapDownloadTask task, final int progress) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				updateProgress(task, progress);
			}
		});
	}

	/**
	 * Apply current progress state.
	 * @param task current creating task
	 * @param progress current progress
	 */
	private void applyProgress(MapDownloadTask task, int progress) {
		// Any failure, such as views or map info not yet available, is logged instead of escaping
		// the posted runnable.
		try {
			// update progress bar
			if (progress >= 1) {
				progressBar.setIndeterminate(false);
				progressBar.setProgress(progress);
			} else {
				progressBar.setIndeterminate(true);
			}

			// check if map is already finished
			if (!task.isFinished()) {
				// get map metadata
				MapInfo mInfo = task.getMapInfo();

				// map stats
				StringBuilder sb = new StringBuilder();

				// map identifiers
				sb.append(mInfo.getProviderId()).append("-").append(mInfo.getMapId());
				sb.append(", ").append(ResourceUtils.getString(R.string.today)).append(": ");

				// downloaded today
				sb.append(task.getTodayDownloaded());

				// daily limit, if any
				if (task.getDailyLimit() < 1073741823) {
					sb.append(" / ").append(task.getDailyLimit());
				}

				// set to text view
				statsView.setText(Html.fromHtml(sb.toString()));

				// Stats and divider are shown only for maps whose download limit is not unlimited.
				boolean unLimited = mInfo.getDownloadLimit().isUnlimited();
				dividerView.setVisibility(unLimited ? View.GONE : View.VISIBLE);
				statsView.setVisibility(unLimited ? View.GONE : View.VISIBLE);
			} else {
				dividerView.setVisibility(View.GONE);
				statsView.setVisibility(View.GONE);
			}

			// update buttons if needed
			updateButtons(task);
		} catch (Exception e) {
			Logger4.e(e, "MapDownloadCreatingDialog", "onProgressChangedPrivate(" + progress + ")");
		}
	}

	/**
	 * Change displayed title. Run on UI thread.
	 */
	public void setTitle(final String title) {
		try {
			handler.post(new Runnable() {
				@Override
				public void run() {
					applyTitle(title);
				}
			});
		} catch (Exception e) {
			Logger4.e(e, "MapDownloadCreatingDialog", "setTitle(" + title + ")");
		}
	}

	/**
	 * Change displayed title
	 * @param title title to set
	 */
	private void applyTitle(String title) {
		if (titleView != null) {
			titleView.setText(title);
		}
	}
}
