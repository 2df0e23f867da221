package o

class SubscriptionPurchaseTask :
    StreamResetException<com.dradenia.android.library.store.domain.model.purchase.SubscriptionPurchaseParams,
            StoreResult<com.dradenia.android.library.store.domain.model.purchase.ActiveSubscriptionParams>>() {

    /**
     * Fetched once at construction and reused for every purchase.
     */
    private val delegate: SubscriptionGateway = GatewayProvider.read()

    override suspend fun read(
        params: com.dradenia.android.library.store.domain.model.purchase.SubscriptionPurchaseParams
    ): StoreResult<com.dradenia.android.library.store.domain.model.purchase.ActiveSubscriptionParams> {
        // The gateway's result, including any failure it reports, is returned unchanged.
        return delegate.purchaseSubscription(params)
    }
}
