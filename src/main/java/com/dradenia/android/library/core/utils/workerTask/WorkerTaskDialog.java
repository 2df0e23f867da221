package com.dradenia.android.library.core.utils.workerTask;

import common.CustomDialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.dradenia.android.library.core.R;
import com.dradenia.android.library.core.gui.DialogFragmentEx;

import o.ActivityBase;
import o.ResourceUtils;
import o.TaskCallback;
import o.TaskRunner;
import app.Logger4;

/**
 * Dialog fragment that shows progress of a worker task.
 */
@SuppressWarnings("deprecation")
@Deprecated
public class WorkerTaskDialog extends DialogFragmentEx implements TaskRunner.Host {

    /**
     * Schedule to show empty loading dialog
     *
     * @param activity activity on which to start
     * @param tag associated tag with fragment
     */
    public static void show(ActivityBase activity, String tag) {
        // start empty loading dialog
        showWithTask(activity, tag, "", null);
    }

    /**
     * Schedule to show loading dialog.
     *
     * @param activity activity on which to start
     * @param tag associated tag with fragment
     * @param title title of dialog
     * @param cancelListener additional listener which is informed about cancelling a task.
     */
    @SuppressWarnings("WeakerAccess")
    public static void showWithTask(ActivityBase activity,
                                    String tag,
                                    CharSequence title,
                                    DialogInterface.OnCancelListener cancelListener) {
        // create an empty, loading task
        WorkerTaskDialog dialog = new WorkerTaskDialog();
        // This placeholder task only waits. It polls every 250 ms and ends once dialog.isRunning()
        // returns false.
        dialog.setTask(new TaskCallback() {

            @Override
            public CharSequence getTitle() {
                return title;
            }

            @Override
            public boolean isCancelable() {
                // Cancelling is allowed only when a listener was supplied.
                return cancelListener != null;
            }

            @Override
            public void onCancelled() {
                TaskCallback.super.onCancelled();
                if (cancelListener != null) {
                    // The listener receives null instead of a dialog interface.
                    cancelListener.onCancel(null);
                }
            }

            /** {@inheritDoc} */
            @Override
            public void doInBackground(TaskRunner taskRunner) {
                do {
                    try {
                        Thread.sleep(250);
                    } catch (InterruptedException e) {
                        // An interrupt does not end the loop; only the running check does.
                        e.printStackTrace();
                    }
                } while (dialog.isRunning());
            }

            @Override
            public void onFinished() {
                Logger4.i("WorkerTaskDialog", "showEmptyLoadingDialog(), finished");
            }
        });

        // finally show dialog on device
        activity.showDialogFragment(dialog, tag);
    }

    /**
     * Reference for defined task callback.
     */
    private TaskCallback task;

    /**
     * Reference for started worker task.
     */
    private TaskRunner workerTask;

    /**
     * Progress bar of the dialog.
     */
    private ProgressBar progressBar;

    /**
     * Number of items that should be processed.
     */
    private int total;

    /**
     * Text view that informs about currently processed item.
     */
    private TextView progressText;

    /**
     * Title view of the dialog.
     */
    private TextView titleView;

    /**
     * Handler which ensure to update data from outsides from UI thread.
     */
    private Handler handler;

    /**
     * Set task that should be started in this dialog. This task should have
     * also defined all necessary parameters. Cancel button is automatically
     * generated if {@link TaskCallback#hasCancelButton()} is TRUE.
     *
     * @param task task to run
     */
    public void setTask(TaskCallback task) {
        this.task = task;
        // Each call creates a new runner. The handler uses the main looper, so posted updates run
        // on the UI thread.
        this.workerTask = new TaskRunner(task, this);
        this.handler = new Handler(Looper.getMainLooper());
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Retaining the fragment keeps the task and runner across rotations.
        setRetainInstance(true);

        // run task automatically
        if (canStart()) {
            // The task starts in onCreate, before any dialog exists. Total is read after the start
            // and later divides the progress.
            workerTask.run();
            total = task.getTotal();
        }
    }

    @Override
    public Dialog createDialog2(Bundle savedInstanceState) {
        // check if we can start
        if (!canStart()) {
            Logger4.w("WorkerTaskDialog", "createDialog(" + savedInstanceState + "), cannot start");
            // The dialog dismisses itself but must still return a dialog, so an empty one is
            // returned.
            this.dismiss();
            return new Dialog(getActivity(), getTheme());
        }

        // test if custom dialog is set
        CustomDialog dialog = null;
        if (task != null) {
            dialog = task.getCustomDialog();
        }

        if (dialog == null) {
            CustomDialog.Builder b = new CustomDialog.Builder(getActivity(), task.isCancelable());
            b.setTitle(task.getMessage());
            // This layout supplies the title, progress bar and progress text looked up below.
            b.setView(View.inflate(getActivity(), R.layout.layout_dialog_progress, null), false);
            if (task.hasCancelButton()) {
                b.addButton(R.string.cancel, this::onDialogKey);
            }
            dialog = b.create();
        }
        // A custom dialog's content view must hold views with these same ids.
        titleView = dialog.getCustomView().findViewById(R.id.text_view_title);
        progressBar = dialog.getCustomView().findViewById(R.id.progress_bar);
        progressText = dialog.getCustomView().findViewById(R.id.text_view_progress);

        // prepare title text
        if (TextUtils.isEmpty(task.getTitle())) {
            titleView.setText(ResourceUtils.getString(R.string.working));
        } else {
            titleView.setText(task.getTitle());
        }

        // allow cancel by touch outside only for cancelable task
        dialog.setCanceledOnTouchOutside(task.isCancelable());

        // start in indeterminate mode
        progressBar.setIndeterminate(true);

        // update progress bar
        if (!task.isIndeterminate()) {
            // setMax for progress bar if total is valid
            if (task.getTotal() > 0) {
                // Max is set only for a positive total; otherwise the bar keeps its default.
                progressBar.setMax(task.getTotal());
            }
        }

        // reset cancelable state
        setCancelable(task.isCancelable());

        return dialog;
    }

    /**
     * Catch click on Cancel button.
     *
     * @param dialog  dialog
     * @param view    view
     * @param keyCode key code
     * @return boolean
     */
    private boolean onDialogKey(CustomDialog dialog, View view, int keyCode) {
        if (workerTask != null) {
            // The cancel button passes false here, whereas onCancel passes true.
            workerTask.cancel(false);
        }
        return true;
    }

    /**
     * Test if state of task is correctly defined.
     * @return <b>true</b> if task exist and activity is still alive
     */
    private boolean canStart() {
        try {
            if (workerTask == null || task == null ||
                    getActivity() == null || getActivity().isFinishing()) {
                // As a side effect, a failed check dismisses the dialog.
                dismiss();
                Logger4.d("WorkerTaskDialog", "canStart(), problem with missing task");
                return false;
            } else {
                return true;
            }
        } catch (Exception e) {
            // Any exception while checking, for example from dismiss, counts as unable to start.
            Logger4.d(e, "WorkerTaskDialog", "canStart()");
            return false;
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);

        // cancel worker task
        if (workerTask != null) {
            workerTask.cancel(false);
        }

        // notify target fragment about cancellation
        Fragment f = getTargetFragment();
        if (f != null) {
            // Request code 0 with RESULT_CANCELED. WorkerTaskFragmentMain reacts only to
            // RESULT_OK.
            f.onActivityResult(0, Activity.RESULT_CANCELED, null);
        }
    }

    @Override
    public void onStart() {
        super.onStart();

        // close dialog if there is no worker task
        if (workerTask == null) {
            // finishTask clears workerTask, so a dialog restarted after finishing closes itself.
            // State loss is allowed because this may run after state was saved.
            dismissAllowingStateLoss();
        }
    }

    public void updateProgress(Integer... progress) {
        // quick escape
        if (progressText == null || progressBar == null) {
            return;
        }

        // parse progress
        int currProgress = 0;
        if (progress != null && progress.length > 0) {
            // Only the first value is used; with no values the progress is 0.
            currProgress = progress[0];
        }
        String p = task.getProgressText();

        // handle special case
        total = task.getTotal();
        String pT = total > 0 ? (int) (currProgress * 100.0 / total) + "%" : null;
        // With progress 30 and total 120 the percent is "25%". It is appended in parentheses when
        // progress text exists and used alone otherwise.
        if (p != null) {
            if (pT != null) {
                p += " (" + pT + ")";
            }
        } else {
            p = pT;
        }

        // update text with progress
        progressText.setVisibility(View.VISIBLE);
        progressText.setText(p);
        progressText.invalidate();

        // if progress is in progress and text is in Indeterminate mode, change dialog
        if (currProgress != 0 && progressBar.isIndeterminate()) {
            // The bar leaves indeterminate mode on the first nonzero progress, and only for
            // determinate tasks.
            if (!task.isIndeterminate()) {
                progressBar.setIndeterminate(false);
            }
        }
        progressBar.setProgress(currProgress);
    }


    /**
     * Used by task runner if custom title text must be used by runner.
     * @param title title to use
     */
    public void setTitleText(final CharSequence title) {
        if (isDialogActive() && titleView != null) {
            // Posting to the main looper lets worker threads call this. Calls before the views
            // exist or while inactive are dropped.
            handler.post(() -> applyTitle(title));
        }
    }

    /**
     * Apply new title on titleView.
     *
     * @param title
     *            title to set
     */
    private void applyTitle(CharSequence title) {
        // set text
        titleView.setText(title != null ? title : "");
        titleView.invalidate();
    }

    /**
     * Used in situation that some outer object would like to change progress
     * text value.
     *
     * @param progress
     *            new progress to set
     */
    public void setProgressText(final CharSequence progress) {
        if (isDialogActive() && progressText != null) {
            // Same threading rule as setTitleText: posted to the UI thread, and dropped when the
            // dialog is inactive or not built.
            handler.post(() -> applyProgressText(progress));
        }
    }

    /**
     * Apply new progress text on progressText.
     *
     * @param progress
     *            progress text to set
     */
    private void applyProgressText(CharSequence progress) {
        // set text
        progressText.setVisibility(View.VISIBLE);
        progressText.setText(progress);
        progressText.invalidate();
    }

    /**
     * True while the task of this dialog runs: set, not finished and not cancelled.
     */
    public boolean isRunning() {
        return workerTask != null && !workerTask.isCancelled();
    }

    /**
     * Close dialog and notify target that the task finished.
     */
    public void finishTask() {
        // dismiss dialog
        if (getDialog() != null && getDialog().isShowing()) {
            // Dismissing with state loss allows the task to finish after the activity saved its
            // state.
            dismissAllowingStateLoss();
        }

        // reset reference
        workerTask = null;

        // invoke callback result
        if (getTargetFragment() != null) {
            // Result code RESULT_OK with request 0 is the one combination WorkerTaskFragmentMain
            // forwards.
            getTargetFragment().onActivityResult(0, Activity.RESULT_OK, null);
        }
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);

        // cancel thread
        if (workerTask != null) {
            // A user cancel passes true, unlike the cancel button and onDismiss.
            workerTask.cancel(true);
        }
    }

}
