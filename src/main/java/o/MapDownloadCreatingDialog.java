/*
 * Shows a dialog fragment that reports the progress of a DownloadTask. The fragment registers
 * itself with DownloadTask while started and unregisters when stopped. The task's callbacks
 * (setProgress, setInfo, setTitle, setFinished) post their view changes through a Handler made in
 * onCreate, so the changes run on the thread that created the fragment. The view references come
 * from createProgressView during onCreateDialog, and later updates either check those views for
 * null or catch and log failures. The button bar starts hidden and is shown by progress updates
 * only while a task is running; pause and abort each ask for confirmation first.
 */
package o;

import common.CustomDialog;

import android.app.Dialog;
import android.os.Handler;
import android.text.Html;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dradenia.locus.core.R;
import app.Logger4;

public class MapDownloadCreatingDialog extends BaseDialogFragment {

    /**
     * Show dialog fragment on screen.
     *
     * @param activity activity that should be used as host
     */
    public static void show(HostActivity activity) {
        activity.showDialog(new MapDownloadCreatingDialog(), "DIALOG_TAG_MAP_DOWNLOAD_CREATING");
    }

    /**
     * Host activity.
     */
    private BaseActivity activity;

    /**
     * Internal handler used.
     */
    private Handler handler;

    /**
     * Custom dialog used.
     */
    private CustomDialog dialog;

    /**
     * Views
     */
    private TextView titleView;
    private ProgressBar progressBar;
    private LinearLayout dataLayout;
    private View dividerView;
    private TextView statsView;

    /**
     * Default constructor.
     */
    public MapDownloadCreatingDialog() {
    }


    /*
     * SYSTEM DIALOG METHODS AND CALLBACK
     */

    @Override
    public void onCreate(android.os.Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The cast expects the host to be a BaseActivity; any other host throws a
        // ClassCastException here.
        this.activity = (BaseActivity) getActivity();
        // The no-argument Handler binds to the Looper of the thread running onCreate, the main
        // thread for fragment callbacks, so updates posted from the download side touch views on
        // that thread.
        handler = new Handler();
    }

    /**
     * Create dialog used for this purpose.
     *
     * @param savedInstanceState saved instance state
     * @return dialog
     */
    @Override
    public Dialog onCreateDialog(android.os.Bundle savedInstanceState) {
        CustomDialog.Builder b = new CustomDialog.Builder(getActivity(), true);
        b.setTitle(ResourceUtils.getString(R.string.downloading), R.drawable.ic_map_download);
        // createProgressView inflates with the activity field, so it relies on onCreate having run
        // before onCreateDialog, as the fragment lifecycle orders them.
        b.setView(createProgressView(), true);
        b.setPositiveButton(ResourceUtils.getString(R.string.pause)
                .toUpperCase(), this::onPauseClicked);
        b.setNegativeButton(ResourceUtils.getString(R.string.abort)
                .toUpperCase(), (dlg, v, which) -> {
            // abort download - show question dialog
            final CustomDialog.Builder b1 = new CustomDialog.Builder(activity,
                    CustomDialog.Builder.Type.QUESTION);
            b1.setMessage(R.string.do_you_want_to_finish_download);
            // Confirming calls finishDownload, not the endDownload used by pause, and hides the
            // bar so no further button can be pressed.
            b1.setPositiveButton(Html.fromHtml(ResourceUtils.getString(R.string.abort)), (dlg1, which1, which2) -> {
                // abort - do it
                DownloadTask.finishDownload();
                hideButtonBar();
                return true;
            });
            // The question dialog is hosted by the app's current activity rather than by this
            // fragment's own activity.
            b1.setHost(AppState.INSTANCE.getCurrentActivity());
            b1.setButton(R.string.continu, CustomDialog.BUTTON_CONTINUE);
            b1.show();
            return false;
        });

        // store inflated dialog for later usage
        dialog = b.build();
        // The bar stays hidden until the first progress update for a running task shows it through
        // updateButtons.
        hideButtonBar();
        return dialog;
    }

    boolean onPauseClicked(CustomDialog dlg, View v, int which) {
        // Pause does not pause anything directly: after confirmation it ends the download with
        // endDownload and hides the buttons.
        new ConfirmDialog(activity, ConfirmDialog.Type.QUESTION)
                .setMessage(R.string.do_you_really_want_to_end_download)
                .setPositiveButton((dlg1, v1, which1) -> {
            DownloadTask.endDownload();
            hideButtonBar();
            return true;
        })
                .show();
        return false;
    }

    /**
     * Change visibility of buttons.
     */
    private void updateButtons(DownloadTask task) {
        // The bar is shown only when all three conditions hold; otherwise it is left as it was,
        // because hiding is done only by hideButtonBar.
        if (dialog != null && task != null && DownloadTask.isRunning()) {
            dialog.getButtonBar().setVisibility(View.VISIBLE);
            // show pause button (-1) in case it's allowed
            dialog.getButtonBar().setButtonVisibility(-1, task.canPause() ? View.VISIBLE
                    : View.GONE);

            // abort button (-2) is always visible
            dialog.getButtonBar().setButtonVisibility(-2, View.VISIBLE);
        }
    }

    /**
     * Hide button bar from dialog.
     */
    private void hideButtonBar() {
        if (dialog == null) {
            return;
        }
        dialog.getButtonBar().setVisibility(View.GONE);
    }

    /**
     * Create progress view used during downloads.
     *
     * @return progress view used during map download/creation process
     */
    private View createProgressView() {
        // inflate initial view
        View rootView = View.inflate(activity, R.layout.map_creator_screen_create, null);

        // update views
        titleView = rootView.findViewById(R.id.text_view_title);
        progressBar = rootView.findViewById(R.id.progress_bar);
        progressBar.setIndeterminate(true);
        dataLayout = rootView.findViewById(R.id.linear_layout_data);
        dividerView = rootView.findViewById(R.id.view_divider_horizontal);
        statsView = rootView.findViewById(R.id.text_view_stats);
        return rootView;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registering on start and unregistering on stop limits task callbacks to the period when
        // the dialog is visible.
        DownloadTask.register(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        DownloadTask.unregister();
    }


    /*
     * PUBLIC METHODS
     */

    /**
     * Inform the dialog that process was finished.
     */
    public void setFinished(DownloadTask task, boolean invertColor) {
        try {
            // If called before onCreate, handler is null; the resulting exception is caught and
            // logged instead of reaching the task.
            handler.post(() -> {
                // update title
                if (titleView != null) {
                    titleView.setText(R.string.finished);
                }

                // hide control panel
                if (!invertColor) {
                    // With invertColor true the button bar stays as it was, and updateProgress
                    // below may still show it if DownloadTask.isRunning() is true.
                    hideButtonBar();
                }

                // ensure that 100% progress is set
                updateProgress(task, 100);
            });
        } catch (Exception e) {
            Logger4.e(e, "MapDownloadCreatingDialog", "setFinished(" + invertColor + ")");
        }
    }

    /**
     * Set layout info.
     *
     * @param text info
     */
    public void setInfo(CharSequence text, boolean replace) {
        try {
            handler.post(() -> applyInfo(replace, text));
        } catch (Exception e) {
            Logger4.e(e, "MapDownloadCreatingDialog", "setLayoutInfo(" + text + ")");
        }
    }

    void applyInfo(boolean replace, CharSequence text) {
        // check layout status
        if (dataLayout == null) {
            // probably still in background
            return;
        }

        // New info is always inserted at index 0, so the newest line sits on top. Replace mode
        // only overwrites that top child when it is a TextView; otherwise a new view is added.
        // Note that the replace path sets the text as given, while a new view parses it as HTML.
        View viewOnPosition = dataLayout.getChildAt(0);

        // if the replace mode is set up, then try to replace exist info text,
        // otherwise embed a new text
        if (viewOnPosition instanceof TextView && replace) {
            ((TextView) viewOnPosition).setText(text);
            return;
        }

        // create new info element and embed it into layout
        TextView aView = ViewFactory.TEXT.createTextView(activity);
        aView.setText(Html.fromHtml(text.toString()));
        dataLayout.addView(aView, 0);
    }

    /**
     * Set dialog title.
     */
    public void setTitle(String title) {
        try {
            handler.post(() -> {
                if (titleView != null) {
                    titleView.setText(title);
                }
            });
        } catch (Exception e) {
            Logger4.e(e, "MapDownloadCreatingDialog", "setTitle(" + title + ")");
        }
    }

    protected void setProgress(DownloadTask task, int progress) {
        // Unlike the other setters there is no try here; failures during the update itself are
        // caught inside updateProgress.
        handler.post(() -> updateProgress(task, progress));
    }

    private void updateProgress(DownloadTask task, int progress) {
        try {
            // A progress of 0 or below switches back to the spinner. For example, 45 shows a
            // determinate bar at 45, while setFinished always passes 100.
            if (progress > 0) {
                progressBar.setIndeterminate(false);
                progressBar.setProgress(progress);
            } else {
                progressBar.setIndeterminate(true);
            }

            // A finished task hides the stats line and the divider; otherwise the stats text is
            // rebuilt, e.g. done 12, total 40, size text "3 MB", estimate 5000 gives "12-40,
            // <today>: 3 MB / 5000".
            if (task.isFinished()) {
                dividerView.setVisibility(View.GONE);
                statsView.setVisibility(View.GONE);
            } else {
                MapCreator stats = task.getStats();
                StringBuilder sb = new StringBuilder();
                sb.append(stats.getDoneCount());
                sb.append("-");
                sb.append(stats.getTotalCount());
                sb.append(", ");
                sb.append(ResourceUtils.getString(R.string.today));
                sb.append(": ");
                sb.append(task.getSizeText());
                // The estimate is appended only when it is below half of Integer.MAX_VALUE; larger
                // values leave just the current size.
                if (task.getEstimatedSize() < Integer.MAX_VALUE / 2) {
                    sb.append(" / ");
                    sb.append(task.getEstimatedSize());
                }
                statsView.setText(Html.fromHtml(sb.toString()));
                // Even for an unfinished task, the stats line is hidden once the MapCreator state
                // reports complete.
                boolean done = stats.getState().isComplete();
                dividerView.setVisibility(done ? View.GONE : View.VISIBLE);
                statsView.setVisibility(done ? View.GONE : View.VISIBLE);
            }

            // Buttons are refreshed on every progress tick, so the pause button follows
            // task.canPause() as it changes.
            updateButtons(task);
        } catch (Exception e) {
            Logger4.e(e, "MapDownloadCreatingDialog", "onProgressChangedPrivate(" + progress + ")");
        }
    }
}
