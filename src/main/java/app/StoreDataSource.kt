package app

import com.dradenia.android.library.store.domain.model.product.ProductDefinition
import com.dradenia.android.library.store.domain.model.product.ProductType
import com.dradenia.android.library.store.domain.model.purchase.ProductPurchaseInfo
import com.dradenia.android.library.store.domain.model.purchase.SubscriptionPurchaseParams
import o.DataResult
import o.ErrorResult
import o.RepositoryProvider

/** Data of the store server that [StoreRepository] loads: the products and the check of purchases. */
interface StoreDataSource {

    /** Definitions of the products the store sells. */
    suspend fun loadProducts(): UiState<List<ProductDefinition>>

    /** Lets the store check [items] bought; a success result when all are valid. */
    suspend fun validate(items: Set<ProductPurchaseInfo>): ErrorResult
}

/** [StoreDataSource] over the store server (`o/DefaultStoreRepository.kt`). */
class DefaultStoreDataSource : StoreDataSource {

    private val store get() = RepositoryProvider.storeRepository()

    override suspend fun loadProducts(): UiState<List<ProductDefinition>> =
        when (val res = store.downloadProducts()) {
            is DataResult.Success -> UiState.Success(res.data)
            is DataResult.Error -> UiState.Error(res.error)
        }

    override suspend fun validate(items: Set<ProductPurchaseInfo>): ErrorResult {
        // a subscription is checked by the store; a LoCoins purchase was made on the store itself
        for (item in items.filter { it.product.type == ProductType.SUBSCRIPTION }) {
            val res = store.validateSubscription(SubscriptionPurchaseParams(
                item.storePayload, item.product.productId, item.token, item.packageName))
            if (res is DataResult.Error) return res.error
        }
        return ErrorResult()
    }
}
