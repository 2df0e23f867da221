/*
 * Continuation that ignores the Task it is given and returns a whenAll task over the tasks it
 * stores. The collection is read when then runs, not when the continuation is built.
 */
package o;

import com.google.android.gms.tasks.Continuation;
import com.google.android.gms.tasks.Task;

import java.util.ArrayList;
import java.util.Collection;

final class WhenAllContinuation implements Continuation
{
    /**
     * Holds the caller's collection itself, so changes made to it before then runs are seen.
     */
    final Collection tasks;
    
    @Override
    public final Object then(final Task task) {
        final ArrayList list = new ArrayList();
        // Copies the tasks at this moment into a new list, which is then handed to whenAll.
        list.addAll(this.tasks);
        return com.google.android.gms.tasks.Tasks.whenAll(list);
    }
    
    WhenAllContinuation(final Collection tasks) {
        this.tasks = tasks;
    }
}
