package app

import android.app.Activity
import com.dradenia.android.library.store.domain.model.product.ProductDefinition
import com.dradenia.android.library.store.domain.model.product.ProductDetail
import com.dradenia.android.library.store.domain.model.product.ProductSource
import com.dradenia.android.library.store.domain.model.purchase.ProductPurchaseInfo
import com.dradenia.android.library.store.domain.model.purchase.PurchasePremiumForLoCoinsParams
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import o.CoroutineLauncher
import o.DataResult
import o.ErrorResult
import o.PointF
import o.RepositoryProvider

/**
 * The store's own pay gate, added last to [StoreRepository]: it takes every product the gates
 * before it don't, gets their details from the store server and buys them for LoCoins there.
 */
class DefaultPayGate : PointF("Store") {

    private val store get() = RepositoryProvider.storeRepository()

    override fun onActivate() {
        activate(ErrorResult())
    }

    override fun onDeactivate() {
    }

    /** Pending purchases of the loaded products (StoreRepository's queryPurchases). */
    override fun onReset() {
        CoroutineLauncher.launchOnMain {
            when (val res = withContext(Dispatchers.IO) { store.getPendingPurchases(location.products) }) {
                is DataResult.Success -> onPendingPurchasesLoaded(res.data, ErrorResult())
                is DataResult.Error -> onPendingPurchasesLoaded(emptyList(), res.error)
            }
        }
    }

    override fun onProductDefinitions(definitions: List<ProductDefinition>) {
        CoroutineLauncher.launchOnMain {
            when (val res = withContext(Dispatchers.IO) { store.getProductDetails(definitions) }) {
                is DataResult.Success -> applyProducts(res.data, ErrorResult())
                is DataResult.Error -> applyProducts(emptyList(), res.error)
            }
        }
    }

    /** Purchases made on the store itself need no consuming (StoreRepository's consume). */
    override fun onPurchasesLoaded(purchases: List<ProductPurchaseInfo>) {
    }

    override fun launch(activity: Activity, sku: ProductDetail, extra: String) {
        CoroutineLauncher.launchOnMain {
            val params = PurchasePremiumForLoCoinsParams(sku.product, extra)
            when (val res = withContext(Dispatchers.IO) { store.purchasePremiumForLoCoins(params) }) {
                is DataResult.Success -> applyPurchase(res.data)
                is DataResult.Error -> applyResult(res.error)
            }
        }
    }

    override fun isSupported(sku: ProductSource): Boolean = true
}

/** Told when a purchase is done: the user's store profile is read again. */
object PurchaseNotifier {
    fun onComplete() {
        kotlinx.coroutines.runBlocking { RepositoryProvider.storeRepository().getUserProfile() }
    }
}

/** Keeps the product whose purchase was started last. */
object PrePurchaseHelper {
    @Volatile
    var item: ProductDetail? = null
        private set

    fun saveItem(item: ProductDetail) {
        this.item = item
    }
}
