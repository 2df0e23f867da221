/*
 * Stand-in for the Amazon Appstore in-app purchasing SDK (com.amazon.device.iap) and the Appstore
 * app behind it, which purchases need (the SDK itself is served as
 * com.amazon.device:amazon-appstore-sdk 3.0.3). It answers unpaid: no user, no products, every purchase fails and
 * no receipt is ever returned.
 */
package com.amazon.device.iap;

import android.content.Context;

import com.amazon.device.iap.model.FulfillmentResult;
import com.amazon.device.iap.model.Product;
import com.amazon.device.iap.model.ProductDataResponse;
import com.amazon.device.iap.model.PurchaseResponse;
import com.amazon.device.iap.model.PurchaseUpdatesResponse;
import com.amazon.device.iap.model.Receipt;
import com.amazon.device.iap.model.RequestId;
import com.amazon.device.iap.model.UserDataResponse;

import java.util.Collections;
import java.util.Set;

public final class PurchasingService {

    public static final boolean IS_SANDBOX_MODE = true;

    private static PurchasingListener listener;

    private PurchasingService() {
    }

    public static void registerListener(Context context, PurchasingListener purchasingListener) {
        listener = purchasingListener;
    }

    public static RequestId getUserData() {
        RequestId id = new RequestId();
        if (listener != null) {
            listener.onUserDataResponse(new UserDataResponse(id, UserDataResponse.RequestStatus.FAILED, null));
        }
        return id;
    }

    public static RequestId getProductData(Set<String> skus) {
        RequestId id = new RequestId();
        if (listener != null) {
            listener.onProductDataResponse(new ProductDataResponse(id,
                    ProductDataResponse.RequestStatus.NOT_SUPPORTED,
                    Collections.<String, Product>emptyMap(), skus));
        }
        return id;
    }

    public static RequestId purchase(String sku) {
        RequestId id = new RequestId();
        if (listener != null) {
            listener.onPurchaseResponse(new PurchaseResponse(id, PurchaseResponse.RequestStatus.FAILED, null, null));
        }
        return id;
    }

    public static RequestId getPurchaseUpdates(boolean reset) {
        RequestId id = new RequestId();
        if (listener != null) {
            listener.onPurchaseUpdatesResponse(new PurchaseUpdatesResponse(id,
                    PurchaseUpdatesResponse.RequestStatus.SUCCESSFUL, null,
                    Collections.<Receipt>emptyList(), false));
        }
        return id;
    }

    public static void notifyFulfillment(String receiptId, FulfillmentResult result) {
        // nothing is ever bought, so there is nothing to fulfil
    }
}
