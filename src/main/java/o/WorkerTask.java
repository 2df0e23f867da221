package o;

import android.os.AsyncTask;
import app.Logger4;

/**
 * Special subclass of standard AsyncTask that is used for background work.
 * Class works in conjunction with {@link WorkerTaskDialog} initialized as callback parameter,
 * or independently.
 */
public class WorkerTask extends AsyncTask<Void, Integer, Void> {

    /**
     * Tag for this class.
     */
    private static final String TAG = "WorkerTask";

    /**
     * Callback to this task that holds main task work.
     */
    private final WorkerTaskCallback callback;

    /**
     * Optional dialog object that works as visual interfaces to this class.
     */
    private final WorkerTaskDialog dialog;

    /**
     * Public constructor.
     *
     * @param callback main callback to this task
     * @param dialog container for visual presenting of this task
     */
    public WorkerTask(WorkerTaskCallback callback, WorkerTaskDialog dialog) {
        this.callback = callback;
        this.dialog = dialog;
    }

    /**
     * Get callback assigned to this task.
     * @return callback assigned to this task
     */
    public WorkerTaskCallback getCallback() {
        return callback;
    }

    /***************************************************************************
     * Logic methods to upper classes
     **************************************************************************/

    /**
     * Method is called on pre-execute.
     */
    @Override
    protected void onPreExecute() {
        // Runs on the main thread before doInBackground starts.
        callback.onStart();
    }

    /**
     * Method do work on background thread.
     *
     * @param params no parameters
     * @return no result
     */
    @Override
    protected Void doInBackground(Void... params) {
        AppLog.trace(TAG, "doInBackground(), id: " + hashCode());

        // Runs on a pool thread. UI changes must go through updateTitle, updateProgressText or
        // updateProgress, which reach the main thread.
        callback.doWork(this);
        return null;
    }

    /**
     * Method that makes update of title text of internal dialog.
     *
     * @param text new text to be displayed as <code>title</code> in
     *             associated dialog
     */
    public void updateTitle(CharSequence text) {
        if (dialog != null) {
            dialog.setTitleText(text);
        }
    }

    /**
     * Method that makes update of progressBar text of internal dialog.
     *
     * @param text new text to be displayed as progressBar <code>text</code> in
     *             associated dialog
     */
    public void updateProgressText(CharSequence text) {
        if (dialog != null) {
            dialog.setProgressText(text);
        }
    }

    /**
     * Notify about progress of work.
     *
     * @param progress progress value for updating progress
     */
    public void updateProgress(int progress) {
        // The value is delivered to onProgressUpdate on the main thread. AsyncTask skips that
        // delivery once the task is cancelled.
        this.publishProgress(progress);
    }

    /**
     * Execute current AYSNCTask. Unlike standard <pre>execute()</pre> method is this one
     * suited for concurrent execution between other threads.
     */
    public final AsyncTask<Void, Integer, Void> execute() {
        // Uses the parallel pool instead of the serial default of execute(). An AsyncTask can be
        // executed only once, so a second call throws.
        return executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, (Void) null);
    }

    /***************************************************************************
     * Methods needed by internal mechanism of AsyncTask
     **************************************************************************/

    @Override
    protected void onProgressUpdate(Integer... values) {
        if (dialog != null) {
            dialog.updateProgress(values);
        }
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        AppLog.trace(TAG, "onPostExecute(), id: " + hashCode());
        // Not called after cancellation. In that case onCancelled runs instead, and neither
        // onFinished nor onTaskFinished happens.
        callback.onFinished();
        if (dialog != null) {
            dialog.onTaskFinished();
        }
    }

    /**
     * Method for canceling task.
     */
    public void cancelTask() {
        AppLog.trace(TAG, "cancel()");

        // cancel task
        if (callback != null) {
            // cancel(false) later triggers onCancelled, which calls callback.onCancel again. The
            // callback must tolerate two calls.
            callback.onCancel();
        }
        cancel(false);
    }

    @Override
    protected void onCancelled() {
        // Runs on the main thread after doInBackground returns.
        Logger4.e(null, TAG, "onCancelled()");

        // cancel task
        if (callback != null) {
            callback.onCancel();
        }
        super.onCancelled();
    }
}
