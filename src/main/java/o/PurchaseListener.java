package o;

import java.util.List;

/**
 * Listener for updates of purchases.
 */

public interface PurchaseListener {

    /**
     * Called when the execution is finished
     *
     * @param responseStatus status of the response
     * @param purchases      list of purchases
     */
    void onPurchasesUpdated(ResponseStatus responseStatus, List<com.android.billingclient.api.Purchase> purchases);
}
