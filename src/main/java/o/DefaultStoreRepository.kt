package o

import app.StoreApiService
import com.dradenia.android.library.store.data.network.model.dto.StatusEntityDto
import com.dradenia.android.library.store.domain.model.product.ProductDefinition
import com.dradenia.android.library.store.domain.model.product.ProductDetail
import com.dradenia.android.library.store.domain.model.profile.UserProfileStore
import com.dradenia.android.library.store.domain.model.purchase.ActiveSubscriptionParams
import com.dradenia.android.library.store.domain.model.purchase.ProductPurchaseInfo
import com.dradenia.android.library.store.domain.model.purchase.PurchasePremiumForLoCoinsParams
import com.dradenia.android.library.store.domain.model.purchase.SubscriptionPurchaseParams
import app.Logger4

/**
 * Implementation of [StoreRepository] that loads data over the store API.
 */
class DefaultStoreRepository : StoreRepository {

    // API
    private val api: StoreApiService
        get() = StoreServices.storeApi

    // mapper between domain and dto
    private val mapper: StoreMapper
        get() = StoreServices.mapper

    /**
     * See [StoreRepository.getUserProfile].
     */
    override suspend fun getUserProfile(): StoreResult<UserProfileStore> {
        // Unlike the other calls here, this one goes through executeWith and yields a StoreResult
        // rather than a DataResult; the block's last expression, success or error, becomes the
        // returned value.
        return ApiCallExecutor.executeWith {
            val response = api.getUserProfile()
            // On success the mapped profile is also written to AppSettings.userProfile as a side
            // effect, so readers of AppSettings see the latest profile; on an error status
            // AppSettings is left unchanged. A null userProfile in a success response throws
            // NullPointerException inside the block.
            if (response.responseStatus.isSuccess()) {
                // success
                StoreResult.Success(
                    data = mapper.toUserProfile(response.userProfile!!).also { AppSettings.userProfile = it }
                )
            } else {
                // error
                response.responseStatus.toStoreError()
            }
        }
    }

    /**
     * See [StoreRepository.downloadProducts].
     */
    override suspend fun downloadProducts(): DataResult<List<ProductDefinition>> {
        // download In-App
        val loCoinsProducts = ApiCallExecutor.execute {
            val response = api.getInAppLoCoinsItems()
            if (response.responseStatus.isSuccess()) {
                // success
                DataResult.Success<List<ProductDefinition>>(
                    data = response.items!!.map { mapper.toLoCoinProduct(it) }
                )
            } else {
                // error
                response.responseStatus.toDataError()
            }
        }
        // Returning early here means the premium items are never requested when the coin download
        // fails. After this check the smart cast lets the code read loCoinsProducts.data.
        if (loCoinsProducts !is DataResult.Success) {
            return loCoinsProducts
        }

        // download premium items
        val subscriptionProducts = ApiCallExecutor.execute {
            val response = api.getPremiumItems()
            if (response.responseStatus.isSuccess()) {
                // success
                DataResult.Success<List<ProductDefinition>>(
                    data = response.items!!.map { mapper.toPremiumProduct(it) }
                )
            } else {
                // error
                response.responseStatus.toDataError()
            }
        }
        // Same short-circuit as the coin step: any non-success result from the premium download is
        // returned as is, and the coin list already loaded is dropped.
        if (subscriptionProducts !is DataResult.Success) {
            return subscriptionProducts
        }

        // success, return concatenated result
        val result = DataResult.Success<List<ProductDefinition>>(
            data = mutableListOf<ProductDefinition>().apply {
                // The order is fixed: coin products come first, then premium ones, so 3 coin items
                // and 2 premium items give a 5-item list with the coin items at indices 0 to 2.
                addAll(loCoinsProducts.data)
                addAll(subscriptionProducts.data)
            }
        )

        // for debug, log loaded result
        val logger = LogCategory.default
        // The guard skips building the joined string unless the default category's minimum
        // priority is at or below DEBUG's. Each product then appears on its own line prefixed with
        // "  -".
        if (logger.minPriority.priority <= LogLevel.DEBUG.priority) {
            Logger4.d(
                null,
                LogFormatter.format(logger, null),
                "downloadProducts(), loaded: \n  -${result.data.joinToString("\n  -")}"
            )
        }

        return result
    }

    /**
     * See [StoreRepository.getProductDetails].
     */
    override suspend fun getProductDetails(products: List<ProductDefinition>): DataResult<List<ProductDetail>> {
        return ApiCallExecutor.execute {
            // Only the product IDs are sent; the full definitions are rejoined with the response
            // below.
            val response = api.getProductsForLcDetails(products.map { it.productId })
            // Each returned product is merged with the first definition whose productId matches,
            // so duplicate definitions resolve to the earliest one. A returned id missing from
            // products throws through the non-null assertion, and a null product list yields an
            // empty success.
            if (response.responseStatus.isSuccess()) {
                // success, define products
                val details = response.loCoinProducts?.map { product ->
                    // find product details
                    val detailsBase = products.firstOrNull { it.productId == product.productId }!!

                    // merge to one item
                    mapper.toProductDetail(detailsBase, product)
                } ?: emptyList()

                // return data
                DataResult.Success(
                    data = details
                )

            } else {
                // error
                response.responseStatus.toDataError()
            }
        }
    }

    /**
     * See [StoreRepository.purchasePremiumForLoCoins].
     */
    override suspend fun purchasePremiumForLoCoins(
        params: PurchasePremiumForLoCoinsParams
    ): DataResult<ProductPurchaseInfo> {
        return ApiCallExecutor.execute {
            // define param
            val paramsDto = mapper.toLoCoinPaymentParams(params)

            // make api call
            val response = api.purchasePremiumForLc(paramsDto)
            // The result pairs the caller's params.product with the payment from the response,
            // rather than taking the product description from the server.
            if (response.responseStatus.isSuccess()) {
                // success, convert to domain model
                val purchase = mapper.toPurchaseInfo(params.product, response.loCoinProductPayment!!)
                DataResult.Success(
                    data = purchase
                )
            } else {
                // error
                response.responseStatus.toDataError()
            }
        }
    }

    /**
     * See [StoreRepository.getPendingPurchases].
     */
    override suspend fun getPendingPurchases(
        products: List<ProductDefinition>
    ): DataResult<List<ProductPurchaseInfo>> {
        return ApiCallExecutor.execute {
            // The request takes no filter; the products argument is used only afterwards to attach
            // a definition to each pending payment.
            val response = api.getPendingPurchases()
            // A pending payment whose productId matches none of the given products throws through
            // the non-null assertion, so the caller must pass every product that can have a
            // pending purchase. A null payment list on success also throws.
            if (response.responseStatus.isSuccess()) {
                // success, join product details with dto object
                val purchases = response.loCoinProductPayments!!
                    .map { dto ->
                        // find corresponding product definition
                        val product = products.firstOrNull { it.productId == dto.productId }!!

                        // combine product detail
                        mapper.toPurchaseInfo(product, dto)
                    }

                // post info
                DataResult.Success(
                    data = purchases
                )

            } else {
                // error
                response.responseStatus.toDataError()
            }
        }
    }

    /**
     * See [StoreRepository.validateSubscription].
     */
    override suspend fun validateSubscription(
        params: SubscriptionPurchaseParams
    ): DataResult<ActiveSubscriptionParams> {
        return ApiCallExecutor.execute {
            // validate purchase
            val responseStatus = api.validatePurchase(mapper.toSubsPurchaseParams(params))
            // The name responseStatus here holds the whole response; its nested responseStatus is
            // what decides success. On success the user's premium subscriptions from the response
            // become the result.
            if (responseStatus.responseStatus.isSuccess()) {
                // success, return active subscriptions
                DataResult.Success(
                    data = mapper.toActiveSubscriptionParams(
                        responseStatus.userPremiumSubscriptions!!
                    )
                )
            } else {
                // error
                responseStatus.responseStatus.toDataError()
            }
        }
    }

    /**
     * Generic conversion to [DataResult.Error] object.
     */
    private fun <T> StatusEntityDto.toDataError(): DataResult<T> {
        // Only code and message are copied from the status. The type parameter lets one helper
        // serve every DataResult type, since the error case carries no data.
        return DataResult.Error(
            code = code,
            message = message
        )
    }

    /**
     * Generic conversion to [StoreResult.Error] object.
     */
    private fun <T> StatusEntityDto.toStoreError(): StoreResult<T> {
        // Mirrors toDataError for the StoreResult type, which getUserProfile uses.
        return StoreResult.Error(
            code = code,
            message = message
        )
    }
}
