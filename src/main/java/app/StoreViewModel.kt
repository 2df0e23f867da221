/*
 * Holds store screen state for the UI: a loading or result state, the product details from
 * StoreRepository, and the active purchase. Construction at once starts the repository, whose
 * state callbacks are posted into the state value, and onCleared stops it. purchaseSubscription
 * starts a purchase flow for one subscription id.
 */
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
import kotlinx.coroutines.Dispatchers
import o.BaseViewModel
import o.ContextHolder

class StoreViewModel : BaseViewModel() {

    // vars
    private val state = LiveValue<UiState<String>>(UiState.Loading())
    private val repository = StoreRepository.get(common.AppHolder.application)
    /**
     * Taken from the repository once, so the UI observes the repository's own value.
     */
    private val products: LiveValue<List<ProductDetail>> = repository.getDetailsState()

    init {
        // Runs after the property initializers above, so state and repository already exist.
        initialize()
    }

    fun getState() : LiveValue<UiState<String>> {
        return state
    }
    fun getProducts() : LiveValue<List<ProductDetail>> {
        return products
    }
    fun getActivePurchase() : ProductPurchaseInfo? {
        return repository.purchaseInfo
    }

    private fun initialize() {
        // send loading message into UI
        state.set(UiState.Loading(text = ResourceUtils.getString(R.string.initializing)))

        // start loading, result is passed into UI state
        viewModelScope.launch(Dispatchers.Main) {
            repository.startRepository(object : StoreRepository.Callback {
                override fun onStateChanged(uiState: UiState<String>) {
                    // Each repository state replaces the initializing text set above.
                    getState().postValue(uiState)
                }
            })
        }
    }

    fun purchaseSubscription(gid: String) {
        // Only gid varies between calls; every other field is fixed to empty strings, true, an
        // empty array, zeros and SubscriptionState.ACTIVE.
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
        // The ContextHolder instance is cast to Activity; anything else there makes the cast throw
        // ClassCastException.
        repository.startPurchase(ContextHolder.instance() as android.app.Activity, params)
    }

    override fun onCleared() {
        super.onCleared()
        Logger4.d("onCleared")
        // Stops the repository started in initialize.
        repository.stopRepository()
    }

}
