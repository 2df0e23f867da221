/*
 * Relays the outcome of an API call to an AuthTaskListener: success reports onCleared with null
 * and ignores the result, while failure reports a Status mapped from the string.
 */
package o;

final class ClearCallback implements ApiCallback {
    final AuthTaskListener listener;

    ClearCallback(AuthManager authManager, AuthTaskListener authTaskListener) {
        this.listener = authTaskListener;
    }

    @Override
    public final void onSuccess(Object obj) {
        this.listener.onCleared(null);
    }

    @Override
    public final void onFailure(String str) {
        this.listener.onError(StatusMapper.toStatus(str));
    }
}
