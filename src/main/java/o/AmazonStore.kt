/*
 * Connects the Amazon in-app purchasing SDK to StoreWrapper, and accepts only in-app products.
 * start checks that a store app is installed, registers this object as the SDK listener and asks
 * for user data. Each PurchasingService request then answers asynchronously in its matching
 * on...Response callback. That callback wraps the outcome in a DefaultCompositeHolder and passes
 * it on through postResult, deliverProducts, processPurchase, postPurchaseError or
 * deliverPurchases. The userId cached from the user-data response is copied into every purchase
 * info built later.
 */
package o

import android.app.Activity
import com.amazon.device.iap.PurchasingListener
import com.amazon.device.iap.PurchasingService
import com.amazon.device.iap.model.FulfillmentResult
import com.amazon.device.iap.model.Product
import com.amazon.device.iap.model.ProductDataResponse
import com.amazon.device.iap.model.PurchaseResponse
import com.amazon.device.iap.model.PurchaseUpdatesResponse
import com.amazon.device.iap.model.Receipt
import com.amazon.device.iap.model.UserDataResponse
import com.dradenia.android.library.store.domain.model.product.ProductDefinition
import com.dradenia.android.library.store.domain.model.product.ProductDetail
import com.dradenia.android.library.store.domain.model.product.ProductSource
import com.dradenia.android.library.store.domain.model.purchase.ProductPurchaseInfo
import app.DefaultCompositeHolder

class AmazonStore : StoreWrapper("Amazon"),
    PurchasingListener {

    /** Known sources for which store accept this wrapper */
    override fun accepts(source: ProductSource): Boolean {
        // we obviously accept only inApp purchases
        return source == ProductSource.STORE_IN_APP
    }


    override fun start() {

        // without any installed Amazon store application, post the fallback result
        if (!PackageRegistry.provider.hasPackage("com.amazon.venezia", 0)
                && !PackageRegistry.provider.hasPackage("com.amazon.mShop.android", 0)
                && !PackageRegistry.provider.hasPackage("uk.amazon.mShop.android", 0)
                && !PackageRegistry.provider.hasPackage("de.amazon.mShop.android", 0)
                && !PackageRegistry.provider.hasPackage("cn.amazon.mShop.android", 0)) {
            // None of the five listed package names is installed, so the result from
            // createFallback is posted and the SDK is never registered or asked for user data
            // during this start.
            postResult(createFallback())
            return
        }

        // start service
        log("startPrivate(), sandbox: " + PurchasingService.IS_SANDBOX_MODE)
        // Registration has to come before any PurchasingService request, because the SDK delivers
        // every response to this registered listener.
        PurchasingService.registerListener(AppContext.get(), this)

        // request user data
        PurchasingService.getUserData()
    }


    /****************************************************************************************
     *
     * User login part
     *
     ****************************************************************************************/

    /** Temporary variables */
    private var userId = ""


    override fun onUserDataResponse(response: UserDataResponse?) {
        log("onUserDataResponse($response)")

        // check state
        if (response != null && response.requestStatus == UserDataResponse.RequestStatus.SUCCESSFUL) {
            // Cache the id for toPurchaseInfo. It keeps this value until another user-data
            // response replaces it.
            userId = response.userData.userId
            postResult(DefaultCompositeHolder.create())
        } else {
            // A null or unsuccessful response resets the id to its initial value and posts code
            // 11365. The message carries the status, which reads null when the response itself is
            // null.
            userId = ""
            val ch = DefaultCompositeHolder(11365)
            ch.message = "T:Unable to load user, result: ${response?.requestStatus}"
            postResult(ch)
        }
    }


    /****************************************************************************************
     *
     * Load products
     *
     ****************************************************************************************/


    override fun loadProducts(definitions: List<ProductDefinition>) {
        // get data
        val skus = definitions.map { it.productId }.toSet()
        // Only product ids are sent, with duplicates removed by toSet. The answer comes back later
        // in onProductDataResponse, not as a return value.
        PurchasingService.getProductData(skus)
    }


    override fun onProductDataResponse(response: ProductDataResponse?) {
        log("onProductDataResponse($response)")

        // check state
        if (response != null && response.requestStatus == ProductDataResponse.RequestStatus.SUCCESSFUL) {
            // Products are sorted by PriceComparator before mapping, so deliverProducts gets them
            // in price order. Each SKU is matched back to its definition through definitionFor.
            val details = response.productData.values
                    .sortedWith(PriceComparator())
                    .map { pr ->
                        toProductDetail(pr = pr, def = definitionFor(pr.sku))
                    }
            deliverProducts(details, DefaultCompositeHolder.create())
        } else if (response?.requestStatus == ProductDataResponse.RequestStatus.NOT_SUPPORTED) {
            // NOT_SUPPORTED is kept apart from other failures. Both deliver an empty list, but
            // this case uses code 11366, while a null response or any other status uses 11367.
            val list = emptyList<ProductDetail>()
            val ch = DefaultCompositeHolder(11366)
            ch.message = "T:Amazon billing not supported"
            deliverProducts(list, ch)
        } else {
            val list = emptyList<ProductDetail>()
            val ch = DefaultCompositeHolder(11367)
            ch.message = "T:Error loading of Amazon inventory"
            deliverProducts(list, ch)
        }
    }


    /****************************************************************************************
     *
     * Perform and process purchase
     *
     ****************************************************************************************/


    override fun purchase(activity: Activity, product: ProductDetail, developerPayload: String) {
        // Only the product id goes to the SDK, and the outcome arrives in onPurchaseResponse.
        PurchasingService.purchase(product.product.productId)
    }


    override fun onPurchaseResponse(response: PurchaseResponse) {
        // check state and send a signal about result
        if (response.requestStatus == PurchaseResponse.RequestStatus.SUCCESSFUL) {
            // On success the receipt is converted together with the cached userId and handed to
            // processPurchase. Any other status goes to postPurchaseError with code 11368.
            processPurchase(toPurchaseInfo(
                    rec = response.receipt,
                    def = definitionFor(response.receipt.sku),
                    userId = userId))
        } else {
            val ch = DefaultCompositeHolder(11368)
            ch.message = "T:Unable to load and process purchases, state: ${response.requestStatus}"
            postPurchaseError(ch)
        }
    }


    override fun restorePurchases() {
        // With false, the SDK returns updates since the previous call rather than the whole
        // history. The results arrive in onPurchaseUpdatesResponse.
        PurchasingService.getPurchaseUpdates(false)
    }


    override fun onPurchaseUpdatesResponse(response: PurchaseUpdatesResponse) {
        log("onPurchaseUpdatesResponse($response)")

        // check state and send a signal about result
        if (response.requestStatus == PurchaseUpdatesResponse.RequestStatus.SUCCESSFUL) {
            val purData = ArrayList<ProductPurchaseInfo>()
            // Canceled receipts are dropped, and each remaining receipt goes to processPurchase on
            // its own.
            response.receipts
                    .filter { !it.isCanceled }
                    .forEach { rec ->
                        processPurchase(toPurchaseInfo(
                                rec = rec,
                                def = definitionFor(rec.sku),
                                userId = userId))
                    }
            deliverPurchases(purData, DefaultCompositeHolder.create())

            // load next batch of purchases
            if (response.hasMore()) {
                // Results come in pages. When hasMore is true, a further request calls this method
                // again with the next page, so deliverPurchases runs once per page.
                PurchasingService.getPurchaseUpdates(false)
            }
        } else {
            val list = emptyList<ProductPurchaseInfo>()
            // A failure here uses the same code, 11368, as a failed single purchase.
            val ch = DefaultCompositeHolder(11368)
            ch.message = "T:Unable to load and process purchases, state: ${response.requestStatus}"
            deliverPurchases(list, ch)
        }
    }


    /****************************************************************************************
     *
     * Perform fulfillment
     *
     ****************************************************************************************/

    override fun fulfill(purchases: List<ProductPurchaseInfo>) {
        for (purchase in purchases) {
            // Each purchase is reported to the SDK as FULFILLED by its orderId, with one call per
            // item.
            PurchasingService.notifyFulfillment(purchase.orderId, FulfillmentResult.FULFILLED)
        }
    }


    override fun release() {
        // nothing
    }


    /****************************************************************************************
     *
     * Helper methods
     *
     ****************************************************************************************/


    /** Sort products by price */
    private class PriceComparator : Comparator<Product> {
        override fun compare(o1: Product, o2: Product): Int {
            // compareValues uses the natural ordering of price and puts a null price before any
            // non-null one.
            return compareValues(o1.price, o2.price)
        }
    }


    /** Converts `Receipt` to `ProductPurchaseInfo `*/
    private fun toPurchaseInfo(rec: Receipt, def: ProductDefinition, userId: String): ProductPurchaseInfo {
        // The receipt id is the third constructor argument. The purchase time is the receipt date
        // in epoch milliseconds, taken from Date.time.
        return ProductPurchaseInfo(
                def,
                2,
                rec.receiptId,
                purchaseTime = rec.purchaseDate.time,
                userId = userId
        )
    }


    /** Converts `Product` to `ProductDetail` */
    private fun toProductDetail(pr: Product, def: ProductDefinition): ProductDetail {
        // The title and description come from the store product, while the definition becomes the
        // product. The raw Product is kept in obj so later code can reach it.
        val detail = ProductDetail(
                product = def,
                title = pr.title,
                description = pr.description)
        detail.price = pr.price
        detail.obj = pr
        return detail
    }


    companion object {
        const val LIMIT = 8
    }
}
