/*
 * Result holder for a BaseConnectionClient call that carries an error code and optional extras.
 * setResult ignores its argument and decides the outcome from them. A nonzero code sets the
 * client's state to 1 and finishes with a ConnectionResult of that code. A zero code finishes with
 * code 8 only when the subclass's isSuccess returns false.
 */
package o;

import android.app.PendingIntent;
import android.os.Bundle;

import com.google.android.gms.common.ConnectionResult;

abstract class PendingIntentCallback extends BaseResultHolder {
    final BaseConnectionClient client;
    public final int errorCode;
    public final Bundle extras;

    @Override
    protected final void onReleaseResources() {
    }

    protected abstract boolean isSuccess();

    protected PendingIntentCallback(BaseConnectionClient baseConnectionClient, int errorCode, Bundle bundle) {
        super(baseConnectionClient, true);
        this.client = baseConnectionClient;
        this.errorCode = errorCode;
        this.extras = bundle;
    }

    @Override
    protected final void setResult(Object obj) {
        if (this.errorCode != 0) {
            BaseConnectionClient.setState(this.client, 1, null);
            Bundle bundle = this.extras;
            // Null extras give a ConnectionResult with no PendingIntent; otherwise the
            // "pendingIntent" entry is used.
            finish(new ConnectionResult(this.errorCode, bundle != null ? (PendingIntent) bundle.getParcelable("pendingIntent") : null));
        } else if (!isSuccess()) {
            // Success code but the follow-up check failed: report result code 8.
            BaseConnectionClient.setState(this.client, 1, null);
            finish(new ConnectionResult(8, null));
        }
    }

    protected abstract void finish(ConnectionResult connectionResult);
}
