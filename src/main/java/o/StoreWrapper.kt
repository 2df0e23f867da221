package o

import android.app.Activity
import app.Logger4
import com.dradenia.android.library.store.domain.model.product.ProductDefinition
import com.dradenia.android.library.store.domain.model.product.ProductDetail
import com.dradenia.android.library.store.domain.model.product.ProductSource
import com.dradenia.android.library.store.domain.model.product.ProductType
import com.dradenia.android.library.store.domain.model.purchase.ProductPurchaseInfo

/**
 * Base of a store app that sells the application's products (in-app billing of one store). A
 * wrapper is started, loads the details of the products it knows, buys them and restores the
 * purchases made before; each answer comes back through [listener].
 *
 * @param name name of the store, for logs and messages
 */
abstract class StoreWrapper(val name: String) {

    /**
     * Receiver of the answers of a store.
     */
    interface Listener {

        /** The store started ([result] without an error) or can't be used. */
        fun onStarted(store: StoreWrapper, result: ErrorResult)

        /** Details of the products the store sells, loaded with [result]. */
        fun onProductsLoaded(store: StoreWrapper, products: List<ProductDetail>, result: ErrorResult)

        /** A product was bought. */
        fun onPurchased(store: StoreWrapper, purchase: ProductPurchaseInfo)

        /** A purchase did not go through. */
        fun onPurchaseFailed(store: StoreWrapper, result: ErrorResult)

        /** Purchases made before, restored with [result]. */
        fun onPurchasesRestored(store: StoreWrapper, purchases: List<ProductPurchaseInfo>, result: ErrorResult)
    }

    /** Receiver of the answers of this store. */
    var listener: Listener? = null

    /** Products of the application this store may sell. */
    var definitions: List<ProductDefinition> = emptyList()

    /** True if this store sells products from [source]. */
    abstract fun accepts(source: ProductSource): Boolean

    /** Start the store; the answer comes to [Listener.onStarted]. */
    abstract fun start()

    /** Load the details of [definitions]; the answer comes to [Listener.onProductsLoaded]. */
    abstract fun loadProducts(definitions: List<ProductDefinition>)

    /** Buy [product]; the answer comes to [Listener.onPurchased] or [Listener.onPurchaseFailed]. */
    abstract fun purchase(activity: Activity, product: ProductDetail, developerPayload: String)

    /** Restore the purchases made before; the answer comes to [Listener.onPurchasesRestored]. */
    abstract fun restorePurchases()

    /** Confirm to the store that [purchases] were delivered to the user. */
    abstract fun fulfill(purchases: List<ProductPurchaseInfo>)

    /** Release the store's connection. */
    abstract fun release()

    /** Definition of the product the store knows as [sku]. */
    protected fun definitionFor(sku: String): ProductDefinition =
            definitions.firstOrNull { it.productId == sku }
                    ?: ProductDefinition(sku, ProductType.IN_APP, ProductSource.STORE_IN_APP)

    /** Result of a start when the store's app is not on the device. */
    protected fun createFallback(): ErrorResult =
            ErrorResult.create(11364, "T:$name store not available on this device")

    protected fun postResult(result: ErrorResult) {
        log("postResult($result)")
        listener?.onStarted(this, result)
    }

    protected fun deliverProducts(products: List<ProductDetail>, result: ErrorResult) {
        listener?.onProductsLoaded(this, products, result)
    }

    protected fun processPurchase(purchase: ProductPurchaseInfo) {
        log("processPurchase($purchase)")
        listener?.onPurchased(this, purchase)
    }

    protected fun postPurchaseError(result: ErrorResult) {
        log("postPurchaseError($result)")
        listener?.onPurchaseFailed(this, result)
    }

    protected fun deliverPurchases(purchases: List<ProductPurchaseInfo>, result: ErrorResult) {
        listener?.onPurchasesRestored(this, purchases, result)
    }

    protected fun log(message: String) {
        Logger4.d(name, message)
    }
}
