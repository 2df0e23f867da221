package app
import o.ResourceUtils

import androidx.lifecycle.viewModelScope
import com.dradenia.android.library.store.domain.model.product.ProductDetail
import com.dradenia.android.library.store.domain.model.purchase.PrePurchaseParams
import com.dradenia.android.library.store.domain.model.purchase.ProductPurchaseInfo
import com.dradenia.android.library.store.domain.model.purchase.SubscriptionParams
import com.dradenia.android.library.store.domain.model.purchase.SubscriptionState
import com.dradenia.locus.core.R
import kotlinx.coroutines.launch

class StoreViewModel : BaseViewModel() {

    // vars
    private val state = UiState<String>()
    /**
     * The repository is released in onCleared, so it must not be used after this view model is
     * cleared.
     */
    private val repository = StoreRepository.getInstance(getApplication())
    private val products: LiveValue<List<ProductDetail>> = repository.getProducts()

    init {
        // Loading starts on construction, so the state already shows the loading message before
        // any observer attaches.
        initialize()
    }

    fun getState() : UiState<String> {
        return state
    }
    fun getProducts() : LiveValue<List<ProductDetail>> {
        return products
    }
    fun getActivePurchase() : ProductPurchaseInfo {
        return repository.getActivePurchase()
    }

    private fun initialize() {
        // send loading message into UI
        state.setLoading(message = ResourceUtils.getString(R.string.initializing))

        // start loading, result is passed into UI state
        viewModelScope.launch(AppDispatchers.getDispatcher()) {
            // The load outcome replaces the loading message; both go through the same UI state.
            repository.load(object : StoreRepository.Listener {
                override fun onResult(list: Outcome<String>) {
                    getState().setResult(list)
                }
            })
        }
    }

    fun purchaseSubscription(gid: String) {
        // Only the subscription id comes from the caller; the other fields stay empty or zero,
        // with the state set to ACTIVE.
        val params = PrePurchaseParams(
            "",
            true,
            emptyArray(),
            SubscriptionParams(
                gid,
                "",
                0L,
                0L,
                0L,
                SubscriptionState.ACTIVE,
                0L
            ))
        // The purchase flow is started from whichever activity ActivityHolder holds at call time.
        repository.purchase(ActivityHolder.getCurrent(), params)
    }

    override fun onCleared() {
        super.onCleared()
        Logger4.d("onCleared")
        repository.destroy()
    }

}
