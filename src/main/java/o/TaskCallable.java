/*
 * A Callable that, each time it runs, wraps the source's value field, as read at that moment, in a
 * new TaskResult.
 */
package o;

import java.util.concurrent.Callable;

public final class TaskCallable implements Callable {
    public final TaskSource source;

    @Override
    public final Object call() {
        return new TaskResult(this.source.value);
    }

    public TaskCallable(final TaskSource source) {
        this.source = source;
    }
}
