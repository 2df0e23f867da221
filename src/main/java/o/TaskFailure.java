package o;

/** Why a task failed; the failure is shown to the user with a title naming the task. */
public class TaskFailure {

    private final String reason;

    public TaskFailure(String reason) {
        this.reason = reason;
    }

    /** Shows the failure under {@code title}. */
    public void setMessage(String title) {
        ErrorLogger.INSTANCE.showError(title + ": " + reason);
    }
}
