package o;

/**
 * This interface is implemented by classes that listen for completion of both successes and
 * failures.
 *
 * @see BlockingCompletionListener
 */
interface TaskListener extends OnSuccessListener, FailureListener {};
