/*
 * Receives a billing result together with the list of purchases it reports.
 */
package o;

import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;

import java.util.List;

public interface PurchaseCallback {

    void onPurchases(BillingResult session, List<Purchase> purchases);
}
