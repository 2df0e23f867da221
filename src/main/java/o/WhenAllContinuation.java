package o;

import java.util.ArrayList;
import java.util.Collection;

final class WhenAllContinuation implements Continuation2
{
    /**
     * Held by reference, so changes made after construction are visible.
     */
    final Collection tasks;
    
    @Override
    public final Object then(final Task3 task) {
        // Copies the tasks on every call and ignores the incoming task.
        final ArrayList list = new ArrayList();
        list.addAll(this.tasks);
        return Tasks.whenAll(list);
    }
    
    WhenAllContinuation(final Collection tasks) {
        this.tasks = tasks;
    }
}
