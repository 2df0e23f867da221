package o

import com.dradenia.android.library.store.domain.model.purchase.ProductPurchaseInfo
import com.dradenia.android.library.store.domain.model.purchase.PurchasePremiumForLoCoinsParams

/**
 * Buys premium for LoCoins as a suspend use case: execute passes the params straight to the store
 * repository, taken once at construction, and returns its DataResult unchanged.
 */
class PurchasePremiumUseCase :
    SuspendUseCase<PurchasePremiumForLoCoinsParams, DataResult<ProductPurchaseInfo>>() {
    private val repository = RepositoryProvider.storeRepository()

    override suspend fun execute(
        params: PurchasePremiumForLoCoinsParams,
    ): DataResult<ProductPurchaseInfo> {
        return repository.purchasePremiumForLoCoins(params)
    }
}
