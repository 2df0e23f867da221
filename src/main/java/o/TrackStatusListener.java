package o;

import com.android.billingclient.api.BillingResult;

/**
 * Listener for status changes.
 */

public interface TrackStatusListener {
    /**
     * Called when status changes.
     *
     * @param trackResponseStatus status of the response
     * @param message             information about its status
     */
    void onStatusChanged(BillingResult trackResponseStatus, String message);
}
