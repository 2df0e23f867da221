/*
 * Callback that receives the Exception from a failed operation.
 */
package o;

public interface OnFailureListener
{
    void onFailure(final Exception exception);
}
