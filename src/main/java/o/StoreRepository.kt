package o

import com.dradenia.android.library.store.domain.model.product.ProductDefinition
import com.dradenia.android.library.store.domain.model.product.ProductDetail
import com.dradenia.android.library.store.domain.model.profile.UserProfileStore
import com.dradenia.android.library.store.domain.model.purchase.ActiveSubscriptionParams
import com.dradenia.android.library.store.domain.model.purchase.ProductPurchaseInfo
import com.dradenia.android.library.store.domain.model.purchase.PurchasePremiumForLoCoinsParams
import com.dradenia.android.library.store.domain.model.purchase.SubscriptionPurchaseParams

/**
 * Data of the store: the user's store profile, the products and their purchase.
 */
interface StoreRepository {

    /** Store profile of the signed-in user. */
    suspend fun getUserProfile(): StoreResult<UserProfileStore>

    /** Definitions of the products the store sells. */
    suspend fun downloadProducts(): DataResult<List<ProductDefinition>>

    /** Details (titles, prices) of [products]. */
    suspend fun getProductDetails(products: List<ProductDefinition>): DataResult<List<ProductDetail>>

    /** Buy a premium product for LoCoins. */
    suspend fun purchasePremiumForLoCoins(params: PurchasePremiumForLoCoinsParams): DataResult<ProductPurchaseInfo>

    /** Purchases of [products] that are paid but not yet delivered. */
    suspend fun getPendingPurchases(products: List<ProductDefinition>): DataResult<List<ProductPurchaseInfo>>

    /** Let the store check a subscription bought in a store app. */
    suspend fun validateSubscription(params: SubscriptionPurchaseParams): DataResult<ActiveSubscriptionParams>
}
