/*
 * Suspend use case that hands subscription purchase parameters to the store repository's
 * validateSubscription and returns its DataResult of active-subscription parameters unchanged.
 */
package o

class SubscriptionPurchaseTask :
    SuspendUseCase<com.dradenia.android.library.store.domain.model.purchase.SubscriptionPurchaseParams,
            DataResult<com.dradenia.android.library.store.domain.model.purchase.ActiveSubscriptionParams>>() {

    /**
     * Fetched once, when the task is constructed, and reused for every execute.
     */
    private val delegate: StoreRepository = RepositoryProvider.storeRepository()

    override suspend fun execute(
        params: com.dradenia.android.library.store.domain.model.purchase.SubscriptionPurchaseParams
    ): DataResult<com.dradenia.android.library.store.domain.model.purchase.ActiveSubscriptionParams> {
        return delegate.validateSubscription(params)
    }
}
