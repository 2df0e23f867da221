package o;

import common.CustomDialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;
import app.Logger4;

/**
 * Class that represents dialog with progress bar (progress dialog). Dialog runs
 * its internal {@link WorkerTask} and displays progress of it.
 */
@Deprecated
public class WorkerTaskDialog extends BaseDialogFragment {

    /**
     * Class tag.
     */
    private static final String TAG = "WorkerTaskDialog";

    /**
     * Text boxes in dialog.
     */
    private TextView titleView;
    private ProgressBar progressBar;
    private TextView progressText;

    /**
     * Handler object to post UI work. We're doing this because some
     * work is called from background thread.
     */
    private Handler handler;

    /**
     * Callback that provides main work to do. In same time is this callback
     * added to main {@link #task} object.
     */
    private WorkerTaskCallback callback;

    /**
     * Current internal task that is executed inside this dialog.
     */
    private WorkerTask task;

    /**
     * Max progress value.
     */
    private int maxProgress;

    /**
     * Uses an empty message, so the title falls back to the "working" text, and passes no cancel
     * listener, so the callback reports the dialog as not cancelable.
     */
    public static void show(DialogHost dialogHost, String tag) {
        show(dialogHost, tag, "", null);
    }

    /**
     * The dialog stays open while dialog.isLoading() returns true, checked every 250 ms. It is
     * cancelable only when a cancel listener is given.
     */
    public static void show(DialogHost dialogHost, String tag, CharSequence message,
            DialogInterface.OnCancelListener onCancelListener) {
        final WorkerTaskDialog dialog = new WorkerTaskDialog();
        dialog.setCallback(new WorkerTaskCallback() {

            @Override
            public CharSequence getMessage() {
                return message;
            }

            @Override
            public boolean isCancelable() {
                return onCancelListener != null;
            }

            @Override
            public void onCancel() {
                // The default callback cancel runs first, then the extra listener. The listener
                // always gets null as its dialog argument.
                super.onCancel();
                // notify also other cancel listener that was added
                if (onCancelListener != null) {
                    onCancelListener.onCancel(null);
                }
            }

            @Override
            public void doWork(WorkerTask task) {
                // Sleeps at least once before the first check. An interrupt, such as one from
                // cancel(true), is only logged. The loop ends only when isLoading() turns false.
                do {
                    try {
                        Thread.sleep(250);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                } while (dialog.isLoading());
            }

            @Override
            public void onFinished() {
                Logger4.i(TAG, "showEmptyLoadingDialog(), finished");
            }
        });

        dialogHost.showDialog(dialog, tag);
    }

    /**
     * Set main internal callback to dialog.
     *
     * @param c callback for this dialog
     */
    public void setCallback(WorkerTaskCallback c) {
        // set callback as internal parameter
        callback = c;

        // create new instance of internal worker task
        task = new WorkerTask(callback, this);

        // create instance of handler so it is associated with Main UI thread
        handler = new Handler(Looper.getMainLooper());
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Fragment-level cancelability is always on here. The callback's own setting is applied
        // later through applyCancelable in onCreateDialog.
        setCancelable(true);

        // invoke task on other Thread
        if (canStart()) {
            // The task starts before the dialog views exist. Progress that arrives while the views
            // are null is dropped by updateProgress.
            task.execute();

            // store max progress for future manipulation
            maxProgress = callback.getMaxProgress();
        }
    }

    /**
     * Creates dialog with progress views. If task cannot start, dialog is dismissed
     * and a plain dialog is returned.
     *
     * @return dialog for this fragment
     */
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // first check if we can run
        if (!canStart()) {
            // A fragment recreated by the system has no callback or task, so it ends up here and
            // closes itself.
            Logger4.e(null, TAG, "createDialog(" + savedInstanceState + "), cannot start");

            // we cannot continue because of some problem
            dismissSilently();

            // DialogFragment still needs a non-null Dialog, even though this one is being
            // dismissed.
            return new Dialog(getActivity(), getTheme());
        }

        // A custom dialog from the callback replaces the built one. Its content view must contain
        // the title and progress bar ids, because they are used below without null checks.
        CustomDialog dialog = callback != null ? callback.getCustomDialog() : null;

        if (dialog == null) {
            final CustomDialog.Builder builder = new CustomDialog.Builder(getActivity(),
                    callback.isCancelable());

            builder.setTitle(callback.getTitle());

            // create user view as dialog container
            final View content = View.inflate(getActivity(),
                    com.dradenia.android.library.core.R.layout.layout_dialog_progress, null);
            builder.setView(content, false);

            // add optional negative button
            if (callback.hasCancelButton()) {
                builder.setNegativeButton(com.dradenia.android.library.core.R.string.cancel, (dialog1, view, index) -> {
                    if (task != null) {
                        // Cancels without interrupting the worker thread. The system back or
                        // cancel path in onCancel uses cancel(true) instead.
                        task.cancel(false);
                    }
                    return true;
                });
            }

            // build dialog
            dialog = builder.create();
        }

        // find main UI elements
        titleView = dialog.getContentView().findViewById(com.dradenia.android.library.core.R.id.text_view_title);
        progressBar = dialog.getContentView().findViewById(com.dradenia.android.library.core.R.id.progress_bar);
        progressText = dialog.getContentView().findViewById(com.dradenia.android.library.core.R.id.text_view_progress);

        // set title text
        if (TextUtils.isEmpty(callback.getMessage())) {
            // Both a null and an empty message use the fallback text.
            titleView.setText(ResourceUtils.get(com.dradenia.android.library.core.R.string.working));
        } else {
            titleView.setText(callback.getMessage());
        }

        // setup dialog
        dialog.setCanceledOnTouchOutside(callback.isCancelable());

        // set max value of progress bar
        progressBar.setIndeterminate(true);
        // The bar always starts indeterminate. A max is set only for a determinate task with a
        // positive max. updateProgress switches the bar to determinate on the first non-zero
        // value.
        if (!callback.isIndeterminate() && callback.getMaxProgress() > 0) {
            progressBar.setMax(callback.getMaxProgress());
        }
        applyCancelable(callback.isCancelable());

        // return dialog
        return dialog;
    }

    /**
     * Calls before dialog show to check if such dialog initialization is allowed.
     *
     * @return <code>TRUE</code> if we can continue in dialog showing
     */
    private boolean canStart() {
        // Any exception while checking counts as "cannot start".
        try {
            // check if task to invoke
            if (this.task == null
                    || this.callback == null
                    || getActivity() == null
                    || getActivity().isFinishing()) {
                dismissSilently();
                Logger4.d(TAG, "canStart(), problem with missing task");
                return false;
            }
        } catch (Exception e) {
            Logger4.e(e, TAG, "canStart()");
            return false;
        }
        return true;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);

        // cancel task
        if (task != null) {
            task.cancel(false);
        }

        // onCancel event
        if (getTargetCallback() != null) {
            // The dismiss reports result 0. A finished task also dismisses, so the target callback
            // can receive both 0 here and -1 from onTaskFinished.
            getTargetCallback().onResult(0, 0, null);
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // check state of current task
        if (task == null) {
            // Covers a task that finished while the dialog was inactive. In that case
            // onTaskFinished skipped the dismiss but still cleared the task.
            dismissDialog();
        }
    }

    /**
     * Update progress bar progress and especially associated textBox.
     */
    protected void updateProgress(Integer... values) {
        // check values
        if (progressText == null || progressBar == null) {
            return;
        }

        // A missing or empty values array counts as progress 0.
        int value = values != null && values.length > 0 ? values[0] : 0;

        // update progressBar text
        String progressBarText = callback.getProgressLabel();
        // Example: value 30 with maxProgress 120 gives "25%", shown as "Label (25%)" when a label
        // exists.
        String progressTextPercent = (maxProgress > 0
                ? (int) (((double) value * 100) / maxProgress) : 0) + "%";
        if (progressBarText != null) {
            progressBarText += " (" + progressTextPercent + ")";
        } else {
            progressBarText = progressTextPercent;
        }

        // set progressBar text
        progressText.setVisibility(View.VISIBLE);
        progressText.setText(progressBarText);
        progressText.invalidate();

        // update ProgressBar
        if (value != 0 && progressBar.isIndeterminate() && !callback.isIndeterminate()) {
            progressBar.setIndeterminate(false);
        }
        progressBar.setProgress(value);
    }

    /**
     * Sets text to be visible as progressBar <code>title</code>.
     *
     * @param text title to be used
     */
    protected void setTitleText(final CharSequence text) {
        // check if we're attached
        if (!isAttached()) {
            return;
        }

        // run on App thread
        if (titleView != null) {
            // Posted to the main looper because this method is called from doWork on the
            // background thread. A null text shows as empty.
            handler.post(() -> {
                titleView.setText(text != null ? text : "");
                titleView.invalidate();
            });
        }
    }

    /**
     * Sets text to be visible as progressBar <code>text</code>.
     *
     * @param text progress text to be used
     */
    protected void setProgressText(final CharSequence text) {
        // check if we're attached
        if (!isAttached()) {
            return;
        }

        // run on App thread
        if (progressText != null) {
            // Posted to the main looper for the same reason as setTitleText.
            handler.post(() -> {
                progressText.setVisibility(View.VISIBLE);
                TextHelper.setText(progressText, text);
                progressText.invalidate();
            });
        }
    }

    /**
     * Method is called when internal task is finished.
     */
    protected void onTaskFinished() {
        // close dialog
        if (isActive()) {
            // When the dialog is not active, the dismiss is left to onResume, which sees the null
            // task.
            dismissDialog();
        }

        // release object
        task = null;

        // publish data result
        if (getTargetCallback() != null) {
            getTargetCallback().onResult(0, -1, null);
        }
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);

        // cancel task
        if (task != null) {
            // Interrupts the worker thread, unlike the cancel in onDismiss.
            task.cancel(true);
        }
    }
}
