/*
 * Callback that receives the typed result of a successful operation.
 */
package o;

public interface OnSuccessListener<TResult>
{
    void onSuccess(final TResult result);
}
