package o;

import com.android.billingclient.api.BillingResult;

import java.util.List;

/**
 * Callback for SKU details.
 */
@Deprecated
public interface SkuDetailsCallback {

    /**
     * Called with the list of SKU details.
     */
    void onSkuDetails(BillingResult session, List<com.android.billingclient.api.SkuDetails> skuDetails);
}
