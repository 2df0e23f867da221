/*
 * Loads product definitions and verifies store purchases for the StoreBackend it extends.
 * verifyPurchases walks the set and routes each purchase by its iabSource: values 0 and 1 go to
 * verifyWithPurchaseApi, 2 to verifyWithStoreClient, and any other value throws. The purchase API
 * path splits again on the store payload: a blank payload is sent through PurchaseApi with a
 * callback, otherwise SubscriptionChecker decides. Both callback paths map the purchase into a
 * DTO, start from Outcome.Pending and return whatever the callback assigned by the time verify
 * returns.
 */
package app

import com.dradenia.android.library.core.utils.exceptions.InvalidParameterException
import com.dradenia.android.library.store.domain.model.product.ProductDefinition
import com.dradenia.android.library.store.domain.model.purchase.ProductPurchaseInfo
import com.dradenia.android.library.store.domain.model.purchase.SubscriptionPurchaseParams
import o.LogCategory
import o.LogFormatter
import o.LogLevel

open class PurchaseVerifier : StoreBackend() {

    /**
     * A new LoadProductsUseCase is built on every call with Unit as input, and its Outcome is
     * returned unchanged.
     */
    override suspend fun loadProducts() : Outcome<List<ProductDefinition>> {
        val dto = LoadProductsUseCase()
        return dto.execute(Unit)
    }

    // verify all purchases, the first failure is returned
    override suspend fun verifyPurchases(purchases: Set<ProductPurchaseInfo>) : VerificationResult {
        // Stops at the first failed purchase, so later ones are never verified; order follows the
        // Set's iteration, and an empty set yields success.
        for (purchase in purchases) {
            val result = verifyPurchase(purchase)
            // Only Failure stops the loop; any other Outcome, including Pending, counts as passed.
            if (result is Outcome.Failure) {
                return result.error
            }
        }
        return VerificationResult.success()
    }

    // check single purchase information
    private suspend fun verifyPurchase(purchase: ProductPurchaseInfo): Outcome<Unit> {
        // An unsupported source throws instead of returning a Failure, so the exception also
        // leaves verifyPurchases.
        return when (purchase.iabSource) {
            0,
            1 -> verifyWithPurchaseApi(purchase)
            2 -> verifyWithStoreClient(purchase)
            else -> throw InvalidParameterException("Purchase source ${purchase.iabSource} not supported")
        }
    }

    private fun verifyWithStoreClient(purchase: ProductPurchaseInfo) : Outcome<Unit> {
        // Remains Pending unless onSuccess or onFailed assigns it before verify returns.
        var result: Outcome<Unit> = Outcome.Pending()

        // convert purchase model into dto model and send it for validation
        val dto = createStorePurchaseDto(purchase)

        // callback is handled synchronously, so result is set before return
        StoreClient.getInstance().verify(
            object : StoreClient.Callback() {

                override fun onSuccess(products: Any) {
                    val config = LogCategory.default
                    // The message is formatted and logged only when the default category's minimum
                    // priority is at or below DEBUG.
                    if (config.minPriority.priority <= LogLevel.DEBUG.priority) {
                        Logger4.d(null, LogFormatter.format(config, null),
                            "Item handled, continue")
                    }
                    result = Outcome.Success(Unit)
                }

                override fun onFailed(errorCode: Int) {
                    val config = LogCategory.default
                    if (config.minPriority.priority <= LogLevel.WARN.priority) {
                        Logger4.w(null, LogFormatter.format(config, null),
                            "Purchase verification **FAILED**")
                    }
                    val debugConfig = LogCategory.default
                    if (debugConfig.minPriority.priority <= LogLevel.DEBUG.priority) {
                        Logger4.d(null, LogFormatter.format(debugConfig, null),
                            "   Purchase data: $purchase, result: $errorCode")
                    }
                    // The raw error code is wrapped in a VerificationResult, which verifyPurchases
                    // returns as is.
                    result = Outcome.Failure(VerificationResult(
                        errorCode
                    ))
                }
            },
            dto,
            ExecutionMode.SYNC
        )
        // Returns Pending if neither callback method ran.
        return result
    }

    private suspend fun verifyWithPurchaseApi(purchase: ProductPurchaseInfo) : Outcome<Unit> {
        // isBlank treats an empty or whitespace-only payload as missing, sending it to the
        // PurchaseApi branch.
        val payload = purchase.storePayload
        return when {

            // purchase without payload
            payload.isBlank() -> {
                var result: Outcome<Unit> = Outcome.Pending()

                // callback is handled before return, result is set there
                PurchaseApi.instance.verify(
                    VerifyRequest(createPurchaseDto(purchase)),
                    object : ResultCallback<PurchaseDto> {

                        // The returned PurchaseDto is only logged; the outcome carries Unit.
                        override fun onSuccess(itemSuccess: PurchaseDto) {
                            val config = LogCategory.default
                            if (config.minPriority.priority <= LogLevel.DEBUG.priority) {
                                Logger4.d(null, LogFormatter.format(config, null),
                                    "Item handled, continue, result: $itemSuccess")
                            }
                            result = Outcome.Success(Unit)
                        }

                        override fun onError(error: VerificationResult) {
                            val config = LogCategory.default
                            if (config.minPriority.priority <= LogLevel.WARN.priority) {
                                Logger4.w(null, LogFormatter.format(config, null),
                                    "Purchase verification **FAILED**")
                            }
                            val debugConfig = LogCategory.default
                            if (debugConfig.minPriority.priority <= LogLevel.DEBUG.priority) {
                                Logger4.d(null, LogFormatter.format(debugConfig, null),
                                    "   Purchase data: $purchase, result: $error")
                            }
                            // The API's VerificationResult is passed through unchanged as the
                            // failure error.
                            result = Outcome.Failure(error)
                        }
                    }
                )
                // This return leaves verifyWithPurchaseApi directly instead of giving a value to
                // the when.
                return result
            }

            // purchase with payload
            else -> {
                // The app's own package name from AppCore's context is sent, not the purchase's
                // packageName field; Success becomes Unit, Failure keeps its error, and any other
                // Outcome such as Pending throws.
                when (val paymentState = SubscriptionChecker().check(SubscriptionPurchaseParams(
                    purchase.storePayload,
                    purchase.product.productId,
                    purchase.token,
                    AppCore.instance.getContext().packageName
                ))) {
                    is Outcome.Success -> Outcome.Success(Unit)
                    is Outcome.Failure -> Outcome.Failure(paymentState.error)
                    else -> throw InvalidParameterException("Unsupported result ${paymentState.toString()}")
                }
            }
        }
    }

    /**
     * Copies the purchase into the store client DTO; unlike createPurchaseDto it also carries
     * iabSource, payload and userId.
     */
    private fun createStorePurchaseDto(purchase: ProductPurchaseInfo) : StorePurchaseDto {
        return StorePurchaseDto().apply {
            setIabSource(purchase.iabSource)
            // The type field takes the product type's gpId, not the type object.
            setType(purchase.product.type.gpId)
            setOrderId(purchase.orderId)
            setPackageName(purchase.packageName)
            setProductId(purchase.product.productId)
            setPurchaseTime(purchase.purchaseTime)
            setPurchaseState(purchase.purchaseState)
            setPayload(purchase.storePayload)
            setToken(purchase.token)
            setSignature(purchase.signature)
            setOriginalJson(purchase.originalJson)
            setUserId(purchase.userId)
        }
    }

    /**
     * Builds the DTO the caller wraps in a VerifyRequest for PurchaseApi.
     */
    private fun createPurchaseDto(purchase: ProductPurchaseInfo) : PurchaseDto {
        return PurchaseDto().apply {
            setType(purchase.product.type.gpId)
            setOrderId(purchase.orderId)
            setPackageName(purchase.packageName)
            setProductId(purchase.product.productId)
            setPurchaseTime(purchase.purchaseTime)
            setPurchaseState(purchase.purchaseState)
            setToken(purchase.token)
            setSignature(purchase.signature)
            setOriginalJson(purchase.originalJson)
        }
    }

}
