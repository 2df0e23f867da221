package o;

/**
 * A task that the task registry keeps by id until it tells that it has finished.
 */
public interface TrackedTask {

    /**
     * Told once when the task has finished.
     */
    interface FinishListener {
        void onFinished();
    }

    /**
     * Sets the listener the task tells when it finishes (one at a time; a later one replaces it).
     */
    void setFinishListener(FinishListener listener);
}
