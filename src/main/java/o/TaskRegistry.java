/*
 * Keeps one process-wide two-way map between tasks and generated ids, so a task can be found by
 * its id until it finishes.
 */
package o;

import java.util.HashMap;

public enum TaskRegistry {
    INSTANCE;

    private final HashMap<String, TrackedTask> idToTask = new HashMap<>();
    private final HashMap<TrackedTask, String> taskToId = new HashMap<>();

    // The id joins the task's class name, the current time and a random number.
    public void register(final TrackedTask task) {
        String className = task.getClass().getSimpleName();
        String separator = "/";
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append(className);
        stringBuilder.append(separator);
        stringBuilder.append(System.nanoTime());
        stringBuilder.append(separator);
        // Math.random() stays below 1, so this part ranges from 0 to 2147483646.
        stringBuilder.append((int) (Math.random() * 2.147483647E9d));
        String id = stringBuilder.toString();
        this.idToTask.put(id, task);
        this.taskToId.put(task, id);
        task.setFinishListener(new TrackedTask.FinishListener() {
            @Override
            public void onFinished() {
                // Removing the task from taskToId yields its id, which then removes the entry from
                // idToTask, so both maps drop the task together.
                TaskRegistry.this.idToTask.remove(TaskRegistry.this.taskToId.remove(task));
            }
        });
    }

    public <P> P getTask(String id) {
        // Unchecked cast to the type the caller expects. Unknown or finished ids give null.
        return (P) this.idToTask.get(id);
    }

    public String getId(TrackedTask task) {
        return this.taskToId.get(task);
    }
}
