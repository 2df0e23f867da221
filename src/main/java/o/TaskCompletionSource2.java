/*
 * Lets a producer finish a task that it owns. Each method forwards to one TaskImpl created in the
 * constructor, and getTask hands that same object to consumers.
 */
package o;

public class TaskCompletionSource2<TResult>
{
    private final TaskImpl task;
    
    public TaskCompletionSource2() {
        this.task = new TaskImpl();
    }
    
    public void setException(final Exception exception) {
        this.task.setException(exception);
    }
    
    /**
     * Returns TaskImpl's boolean as is; the plain setters return nothing.
     */
    public boolean trySetResult(final TResult result) {
        return this.task.trySetResult(result);
    }
    
    public void setResult(final TResult result) {
        this.task.setResult(result);
    }
    
    public boolean trySetException(final Exception ex) {
        return this.task.trySetException(ex);
    }
    
    /**
     * The same task on every call, seen through the Task3 type.
     */
    public Task3<TResult> getTask() {
        return this.task;
    }
}
