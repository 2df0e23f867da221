package o

import com.dradenia.android.library.store.domain.model.product.ProductDefinition
import com.dradenia.android.library.store.domain.model.purchase.ProductPurchaseInfo

/**
 * Repository for products & purchase.
 */
 abstract class PurchaseRepository {

    /**
     * Download product definitions.
     *
     * @return result of operation
     */
    abstract suspend fun fetchProducts(): DataResult<List<ProductDefinition>>

    /**
     * Verify given purchases.
     *
     * @param purchases purchases to verify
     * @return result of operation
     */
    abstract suspend fun verifyPurchases(purchases: Set<ProductPurchaseInfo>): ErrorResult
}
