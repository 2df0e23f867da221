package o;

import android.content.Context;
import android.content.IntentFilter;

/**
 * Holds the context and one billing wrapper; connecting and receiver registration both go through
 * that wrapper with the stored context.
 */
final class PurchaseManager
{

    /**
     * Android context.
     */
    private final Context context;
    PurchaseManager(Context context, PurchaseVerifier purchaseVerifier, PurchaseCondition purchaseCondition) {
        this.context = context;
        // This form builds the wrapper through a shorter overload that receives null in place of a
        // listener.
        this.billingClient = new BillingClientWrapper(this, null, purchaseCondition, null);
    }

    /**
     * <p>Constructor</p>
     *
     * @param context        context
     * @param purchaseListener listener of PurchaseManager that will receive responses
     * @param billingBackend implementation of billing client
     * @param purchaseCondition condition that must be fulfilled in order to accept purchase
     */
    PurchaseManager(Context context, PurchaseListener purchaseListener,
            BillingBackend billingBackend, PurchaseCondition purchaseCondition) {
        this.context = context;
        this.billingClient = new BillingClientWrapper(this, purchaseListener, billingBackend, purchaseCondition, null);
    }

    /**
     * Final and assigned once in each constructor.
     */
    private final BillingClientWrapper billingClient;

    final void connect() {
        billingClient.connect(context);
    }

    final PurchaseListener getListener() {
        return BillingClientWrapper.getListener(billingClient);
    }

    final void registerPurchaseReceiver() {
        // One filter carries both the purchases-updated and the alternative-billing actions, so a
        // single receiver registered through the wrapper gets both.
        IntentFilter intentFilter = new IntentFilter("com.android.vending.billing.PURCHASES_UPDATED");
        intentFilter.addAction("com.android.vending.billing.ALTERNATIVE_BILLING");
        billingClient.registerReceiver(context, intentFilter);
    }

    /**
     * Access to billing client of given manager.
     */
    static BillingClientWrapper getBillingClient(PurchaseManager manager) {
        return manager.billingClient;
    }
}
