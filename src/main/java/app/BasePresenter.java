package app;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import o.Presenter;
import o.TaskHandle;

/**
 * Presenter of a screen that searches: it hands its state to the screen ({@link #setView}) each
 * time the screen is attached or the state changes, and runs one search at a time off the main
 * thread ({@link SearchTask}); a new search cancels the one running.
 */
public abstract class BasePresenter extends Presenter<Object> {

    /** One search: {@link #doInBackground} off the main thread, then {@link #onFinished} on it. */
    public abstract static class SearchTask {

        /** Handle of this run; cancelled when the search is replaced or cancelled. */
        final TaskHandle handle = new TaskHandle();

        public abstract void doInBackground(TaskHandle handle);

        public abstract void onFinished();
    }

    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    /** The search running now, {@code null} when none is. */
    private SearchTask runningSearch;

    /** Scope of the screen's list (its rows' content is loaded in it). */
    private final Object viewScope = new Object();

    /** Show the presenter's state in [view]. */
    protected abstract void setView(Object view);

    /** Set the presenter's state from [savedInstanceState] ({@code null}: a fresh start). */
    protected abstract void restoreState(Bundle savedInstanceState);

    @Override
    public void onCreate(Bundle savedState) {
        restoreState(savedState);
    }

    @Override
    public void onTakeView(Object view) {
        setView(view);
    }

    @Override
    public void onDestroy() {
        cancelSearch(false);
    }

    /** Show the state again in the attached view, if any. */
    protected void refreshView() {
        Object view = getView();
        if (view != null) {
            setView(view);
        }
    }

    /** Scope of the screen's list. */
    public Object getViewScope() {
        return viewScope;
    }

    /** The search running now, {@code null} when none is. */
    protected SearchTask getRunningSearch() {
        return runningSearch;
    }

    /** Run [task] instead of the running search; the view shows the search running. */
    protected void runSearch(SearchTask task) {
        executeSearch(task, true, true);
    }

    /**
     * Run [task] off the main thread; when it ends (and was not cancelled meanwhile) its
     * {@link SearchTask#onFinished} runs on the main thread and the view is refreshed.
     *
     * @param task search to run
     * @param replaceRunning cancel the running search first
     * @param showRunning refresh the view at once, so it shows the search running
     */
    protected void executeSearch(final SearchTask task, boolean replaceRunning, boolean showRunning) {
        if (replaceRunning) {
            cancelPendingSearch();
        }
        runningSearch = task;
        Thread thread = new Thread(() -> {
            try {
                task.doInBackground(task.handle);
            } catch (Exception e) {
                Logger4.e(e, "BasePresenter", "executeSearch()");
            }
            mainHandler.post(() -> {
                if (task.handle.isCancelled()) {
                    return;
                }
                if (runningSearch == task) {
                    runningSearch = null;
                }
                task.onFinished();
                refreshView();
            });
        }, "search");
        thread.start();
        if (showRunning) {
            refreshView();
        }
    }

    /** Cancel the running search; with [refresh] the view is refreshed. */
    protected void cancelSearch(boolean refresh) {
        SearchTask task = runningSearch;
        runningSearch = null;
        if (task != null) {
            task.handle.setCancelled(true);
        }
        if (refresh) {
            refreshView();
        }
    }

    /** Cancel the running search, leaving the view as it is. */
    protected void cancelPendingSearch() {
        cancelSearch(false);
    }
}
