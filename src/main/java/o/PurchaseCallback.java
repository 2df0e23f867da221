package o;

import com.android.billingclient.api.Purchase;

import java.util.List;

public interface PurchaseCallback {

    void onPurchases(PurchaseSession session, List<Purchase> purchases);
}
