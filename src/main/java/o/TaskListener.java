package o;

import com.google.android.gms.tasks.OnFailureListener;

/**
 * This interface is implemented by classes that listen for completion of both successes and
 * failures.
 *
 * @see BlockingCompletionListener
 */
interface TaskListener extends OnSuccessListener, OnFailureListener {};
