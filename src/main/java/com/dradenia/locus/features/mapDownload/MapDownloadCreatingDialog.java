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
import o.BaseActivity;
import app.DialogBuilder;
import o.DownloadNotifier;
import o.MapDownloadService;
import o.OnlineMapProvider;
import o.ResourceUtils;
import o.TextViewFactory;
import o.ThemeColors;
import app.Logger4;

public class MapDownloadCreatingDialog extends DialogFragmentEx implements DownloadNotifier {
	/**
	 * Shows dialog.
	 * @param parent activity where we can show dialog
	 */
	public static void show(ActivityBase parent) {
		MapDownloadCreatingDialog mcd = new MapDownloadCreatingDialog();
		parent.showDialogFragment(mcd, "DIALOG_TAG_MAP_DOWNLOAD_CREATING");
	}

	// activity reference
	private BaseActivity activity;
	// interface handler
	private Handler handler;
	// holder with main map content
	private CustomDialog dialog;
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
		activity = (BaseActivity) getActivity();

		// and handler
		handler = new Handler();
	}

	@Override
	public Dialog createDialog2(Bundle savedInstanceState) {
		CustomDialog.Builder builder = new CustomDialog.Builder(getActivity(), true);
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

	private boolean confirmEnd(CustomDialog dialog, View button, int which) {
		// end map tile creating
		new DialogBuilder(activity, DialogBuilder.DialogType.QUESTION).setMessage(R.string.do_you_really_want_to_end_download)
		        .setPositiveListener(this::abortDownload).show();
		return false;
	}

	private boolean pauseDownload(CustomDialog dialog, View button, int which) {
		MapDownloadService.cancel();
		hideButtons();
		return true;
	}

	/**
	 * Confirm if user wants to cancel content creating.
	 * @param dialog parent dialog
	 * @param button clicked button
	 * @return should we confirm dialog
	 */
	private boolean confirmFinish(CustomDialog dialog, View button, int which) {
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
		MapDownloadService.abort();
		hideButtons();
		return true;
	}

	private void updateButtons(MapDownloadService task) {
		// No dialog exists before createDialog2, so early progress calls skip the buttons.
		if (dialog == null)
			return;
		// Once the task stops running, buttons keep whatever visibility they last had.
		if (task == null || !MapDownloadService.isDownloading())
			return;

		dialog.getButtonBar().setVisibility(View.VISIBLE);

		// set visibility of positive button
		dialog.getButtonBar().setButtonVisibility(DialogInterface.BUTTON_POSITIVE,
		    task.continueLater() ? View.VISIBLE : View.GONE);

		// set visibility of negative button
		dialog.getButtonBar().setButtonVisibility(DialogInterface.BUTTON_NEGATIVE, View.VISIBLE);
	}

	private void hideButtons() {
		if (dialog == null)
			return;
		dialog.getButtonBar().setVisibility(View.GONE);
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

		// add this dialog to MapDownloadService
		MapDownloadService.setNotifier(this);
	}

	@Override
	public void onPause() {
		super.onPause();

		// remove this dialog from MapDownloadService
		MapDownloadService.clearNotifier();
	}

	/**
	 * Mark that task is finished. Run on UI thread.
	 */
	@Override
	public void onDownloadFinished(final MapDownloadService task, final boolean success) {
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
	private void showFinished(boolean success, MapDownloadService task) {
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

	@Override
	public void onMessageAdded(final CharSequence info, final boolean clean) {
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
			TextView tv = TextViewFactory.INSTANCE.create(activity);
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
	private void updateProgress(MapDownloadService task, int progress) {
		applyProgress(task, progress);
	}

	@Override
	public void onProgressChanged(final MapDownloadService task, final int progress) {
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
	private void applyProgress(MapDownloadService task, int progress) {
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
				OnlineMapProvider mInfo = task.getMapProvider();

				// map stats
				StringBuilder sb = new StringBuilder();

				// map identifiers
				sb.append(mInfo.getProviderId()).append("-").append(mInfo.getMapId());
				sb.append(", ").append(ResourceUtils.getString(R.string.today)).append(": ");

				// downloaded today
				sb.append(task.getDownloadedCount());

				// daily limit, if any
				if (task.getDownloadLimit() < 1073741823) {
					sb.append(" / ").append(task.getDownloadLimit());
				}

				// set to text view
				statsView.setText(Html.fromHtml(sb.toString()));

				// Stats and divider are shown only for maps whose download limit is not unlimited.
				boolean unLimited = mInfo.getDownloadConfig().isUnlimited();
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
	@Override
	public void onTitleChanged(final CharSequence title) {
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
	private void applyTitle(CharSequence title) {
		if (titleView != null) {
			titleView.setText(title);
		}
	}

	/**
	 * The dialog holds no action to run once the download has finished.
	 */
	@Override
	public Runnable getPendingAction() {
		return null;
	}

	@Override
	public void clearPendingAction() {
	}
}
