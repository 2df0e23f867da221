/*
 * Fills a task list holder with tasks from TaskManager, keeping all of them or only store-content
 * tasks according to a filter read from the holder's arguments, and decides how a swiped task is
 * dismissed. The fragment registers with EventBus when constructed and unregisters in
 * releaseResources, and its main-thread handlers either reload the whole list, update one item, or
 * remember a task to select after the reload. selectedTask carries a task from an event handler to
 * the next loadTasks, which passes it to the holder. handleDismiss picks between immediate
 * dismissal, a confirmation dialog or an exception, based on the task's dismiss mode and state.
 */
package o;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import app.DialogBuilder;

import android.os.Bundle;

import java.security.InvalidParameterException;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.ThreadMode;

import com.dradenia.locus.core.R;

/**
 * Fragment to handle processing tasks.
 * Can handle all available tasks or
 * filter some of them
 */
public class TaskListFragment extends ListHolderFragment<TaskListView> {

    // single (can be null) task to be selected, after list refresh
    private Task selectedTask = null;
    
    // filter used to filter results
    private TaskListView.Filter filterMode = TaskListView.Filter.NORMAL;
    
    /**
     * Registration happens here rather than in a lifecycle callback, so events can arrive from
     * construction until releaseResources unregisters; these two calls must stay paired or the
     * fragment keeps receiving events.
     */
    public TaskListFragment() {
        super();
        
        // register to EventBus for events
        EventBus.getDefault().register(this);
    }
    
    @Override
    protected void restoreState(TaskListView holder, Bundle savedState) {
        // When the holder has no arguments, filterMode stays at its NORMAL default; otherwise the
        // enum is parsed from the string stored under the "arguments" key.
        Bundle args = holder.getArguments();
        if (args != null) {
            filterMode = IntParser.toEnum(
                    TaskListView.Filter.class, args.getString("arguments"));
        }
    }
    
    @Override
    protected void loadTasks(TaskListView holder) {
        // A null holder means there is nothing to fill, so the tasks are not even read.
        if (holder == null) {
            return;
        }

        // get list of all available tasks. Filter them, based on set filter flag
        TaskManager ti = TaskManager.getInstance();
        // A fresh list is built on each load, so the holder receives a filtered copy and not
        // TaskManager's own collection.
        List<Task> tasks = new ArrayList<>();
        for (Task task : ti.getTasks()) {
            // A filter value without a case here adds no task, which makes the list empty and
            // shows the empty view.
            switch (filterMode) {
                // add all 
                case NORMAL:
                    tasks.add(task);
                    break;
                
                // store content tasks only
                case STORE_CONTENT:
                    if (StoreContentTasks.INSTANCE.contains(task)) {
                        tasks.add(task);
                    }
                    break;
            }
        }
        
        // set list to holder
        if (tasks.size() == 0) {
            // selectedTask is not cleared on this path, so a task requested while the list is
            // empty is still selected by the first later load that has tasks.
            holder.showEmptyView();
        } else {
            holder.setTasks(tasks, selectedTask);
            // Cleared after use so a later reload triggered by another event does not select the
            // same task again.
            selectedTask = null;
        }
    }

    @Override
    protected void releaseResources() {
        EventBus.getDefault().unregister(this);
    }

    /**
     * Returns true when the task was dismissed immediately and false when a confirmation dialog
     * was shown, in which case dismissal happens only if the user presses the positive button.
     * Callers must not pass tasks whose dismiss mode is DISABLED, since that throws.
     */
    boolean handleDismiss(final Task task, TaskViewHolder viewHolder) {
        // for specific task, check used dismiss mode and do action
        final TaskManager pm = TaskManager.getInstance();
        switch (task.getState().getDismissMode()) {
            // disabled types can not be dismissed
            case DISABLED:
                throw new InvalidParameterException(
                        "Dismiss of DISABLED dismiss mode tasks, not possible");
                
            // allow dismiss - called always directly
            case ALLOW:
                pm.dismiss(task, viewHolder);
                return true;
            
            default:
                // ask user if task can be really dismissed before calling action
                DialogCallbacks.OnButtonClick dismissListener = (dialog, which, extra) -> {
                    pm.dismiss(task, viewHolder);
                    return true;
                };
                
                // try to dismiss specific task type
                switch (task.getState()) {
                    case WAITING:
                        new DialogBuilder(ActivityProvider.getCurrent(), DialogBuilder.DialogType.QUESTION)
                                .setMessage(StringResources.format(R.string.notify_center_task_X_swipe_wait, task.getName()))
                                .setOnPositiveClick(dismissListener)
                                .show();
                        return false;
                        
                    case PAUSED:
                        new DialogBuilder(ActivityProvider.getCurrent(), DialogBuilder.DialogType.QUESTION)
                                .setMessage(StringResources.format(R.string.notify_center_task_X_swipe_pause, task.getName()))
                                .setOnPositiveClick(dismissListener)
                                .show();
                        return false;
                        
                    case RUNNING:
                        new DialogBuilder(ActivityProvider.getCurrent(), DialogBuilder.DialogType.QUESTION)
                                .setMessage(StringResources.format(R.string.notify_center_task_X_swipe_run, task.getName()))
                                .setOnPositiveClick(dismissListener)
                                .show();
                        return false;
                        
                    case FINISHED_FAILED:
                        new DialogBuilder(ActivityProvider.getCurrent(), DialogBuilder.DialogType.QUESTION)
                                .setMessage(StringResources.format(R.string.notify_center_task_X_swipe_failed, task.getName()))
                                .setOnPositiveClick(dismissListener)
                                .show();
                        return false;
                        
                    case FINISHED_INVALID:
                        new DialogBuilder(ActivityProvider.getCurrent(), DialogBuilder.DialogType.QUESTION)
                                .setMessage(StringResources.format(R.string.notify_center_task_X_swipe_invalid, task.getName()))
                                .setOnPositiveClick(dismissListener)
                                .show();
                        return false;
                        
                    default:
                        // Any state other than the five handled ones, when its dismiss mode asks
                        // for confirmation, is treated as a programming error rather than silently
                        // ignored.
                        throw new InvalidParameterException("No handler for task: " + task);
                }
        }
    }

    @SuppressWarnings("unused")
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventBusEvent(FocusTypes.TasksReloadEvent e) {
        // ThreadMode.MAIN makes EventBus deliver this on the main thread, so the list can be
        // rebuilt directly.
        refreshTasks();
    }

    @SuppressWarnings("unused")
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventBusEvent(FocusTypes.TaskUpdateEvent e) {
        // Only the changed item is refreshed, without reloading the list; if no holder exists yet,
        // the update is dropped and the next full load picks up current data.
        if (getTaskHolder() != null) {
            getTaskHolder().updateItem(e.getItem());
        }
    }

    @SuppressWarnings("unused")
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventBusEvent(FocusTypes.TaskAddedEvent e) {
        // The new task is stored before the refresh, so the following loadTasks can pass it to the
        // holder as the selection.
        selectedTask = e.getTask();
        refreshTasks();
    }
    
    @SuppressWarnings("unused")
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventBusEvent(FocusTypes.TaskFocusEvent e) {
        selectedTask = e.getTask();
        refreshTasks();
    }
}
