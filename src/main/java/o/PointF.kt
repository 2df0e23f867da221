package o

import android.app.Activity
import com.dradenia.android.library.store.domain.model.product.ProductDefinition
import com.dradenia.android.library.store.domain.model.product.ProductDetail
import com.dradenia.android.library.store.domain.model.product.ProductSource
import com.dradenia.android.library.store.domain.model.purchase.ProductPurchaseInfo
import app.Logger4
import app.DefaultCompositeHolder

abstract class PointF(val name: String) {
    /**
     * @return `true` once the gate reported a successful activation
     */
    var isActive: Boolean = false
        /**
         * Only activate() and reset() change this flag.
         */
        private set
    protected val context: android.content.Context
    /**
     * Parent handler of this gate.
     */
    protected lateinit var location: app.StoreRepository

    init {
        // The application context is used, so the gate holds no activity.
        this.context = common.AppHolder.application.applicationContext
    }

    /**
     * Assign parent implementation to allow communication.
     *
     * @param location parent implementation for PayGate
     */
    fun setGate(location: app.StoreRepository) {
        // location is assigned before onActivate(), so subclasses can reach the handler from
        // there. Calling any handler-forwarding method before setGate() throws
        // UninitializedPropertyAccessException.
        this.location = location
        onActivate()
    }

    // VIRTUAL
    abstract fun onActivate()

    // VIRTUAL
    abstract fun onDeactivate()

    /**
     * Apply result of the gate activation.
     *
     * @param r activation result
     */
    fun activate(r: DefaultCompositeHolder) {
        // Only a successful result sets the flag. A failure leaves the previous value, and the
        // result is still forwarded either way.
        if (r.isSuccess) {
            isActive = true
        }
        location.onGateInitialized(this, r)
    }

    // VIRTUAL
    abstract fun onReset()

    /**
     * Mark the gate as inactive.
     */
    fun reset() {
        // handle disconnect
        isActive = false
        // The flag is cleared before onDeactivate(), so subclass code already sees the gate as
        // inactive.
        onDeactivate()
    }

    // VIRTUAL
    abstract fun onProductDefinitions(definitions: List<ProductDefinition>)

    /**
     * Apply loaded details of defined products.
     *
     * @param products list of products matching sku definitions.
     * @param r        operation result
     */
    fun applyProducts(products: List<ProductDetail>, r: DefaultCompositeHolder) {
        location.onProductDetailsLoaded(products, r)
    }

    // VIRTUAL
    abstract fun onPurchasesLoaded(purchases: List<ProductPurchaseInfo>)

    /**
     * Handle a loaded product purchase.
     *
     * @param productPurchases information about [ProductPurchaseInfo]
     */
    fun applyPurchase(productPurchases: ProductPurchaseInfo) {
        location.onPurchaseAcknowledged(this, productPurchases)
    }

    /**
     * Apply loaded pending [ProductPurchaseInfo] user has.
     *
     * @param pendingPurchases    loaded pending purchases
     * @param pendingPurchaseList operation result
     */
    fun onPendingPurchasesLoaded(pendingPurchases: List<ProductPurchaseInfo>, pendingPurchaseList: DefaultCompositeHolder) {
        val logger = LogCategories.billing
        // The message is built only when debug logging is enabled.
        if (logger.minPriority.priority <= LogLevel.DEBUG.priority) {
            Logger4.d(
                null, LogFormatter.format(logger, null),
                "onPendingPurchasesLoaded($pendingPurchases, $pendingPurchaseList)"
            )
        }
        location.onPendingPurchasesLoaded(this, pendingPurchases, pendingPurchaseList)
    }

    /**
     * Run a purchase process for the selected product.
     *
     * @param activity target activity a purchase process is run
     * @param sku      product that user want to buy
     */
    abstract fun launch(activity: Activity, sku: ProductDetail, extra: String)

    /**
     * Check if specific in app billing product can be purchased.
     *
     * @param sku SKU detail with required definition
     * @return `true` if product can be purchased
     */
    abstract fun isSupported(sku: ProductSource): Boolean

    /**
     * Apply detailsResult of purchase request.
     *
     * @param r detailsResult of purchase request
     */
    fun applyResult(r: DefaultCompositeHolder) {
        location.postError(r)
    }

    protected fun createProblemResult(): DefaultCompositeHolder {
        // This code and the one in createNotReadyResult let the handler tell an unavailable
        // service from a gate that is not ready yet.
        val r = DefaultCompositeHolder(11364)
        // The gate name fills the placeholder in the message.
        r.message = ResourceUtils.format(com.dradenia.locus.core.R.string.problem_billing_service_not_available_X, name)
        return r
    }

    protected fun createNotReadyResult(): DefaultCompositeHolder {
        val r = DefaultCompositeHolder(11362)
        r.message = ResourceUtils.get(com.dradenia.locus.core.R.string.in_app_billing_not_ready)
        return r
    }

    protected fun findProduct(sku: String): ProductDefinition? {
        return location.getProduct(sku)
    }

    override fun toString(): String {
        return "PayGate [name: $name]"
    }
}
