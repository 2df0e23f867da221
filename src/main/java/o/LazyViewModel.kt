package o

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStore
import androidx.lifecycle.viewmodel.CreationExtras
import kotlin.reflect.KClass

/**
 * Provides access to [ViewModel] instance based on
 * information specified on input.
 *
 * @param VM type of viewModel
 * @param viewModelClass class of the view model
 * @param store function to get store
 * @param factory function to get factory
 * @param paramProvider function to get creation params
 */
class LazyViewModel<VM : ViewModel>(
    private val viewModelClass: KClass<VM>,
    private val store: () -> ViewModelStore,
    private val factory: () -> ViewModelProvider.Factory,
    private val paramProvider: () -> CreationExtras
) : Lazy<VM> {

    /**
     * Initialized instance of [ViewModel].
     */
    private var viewModel: VM? = null

    /**
     * Get value, or initialize if necessary.
     */
    override val value: VM
        get() {
            // check if value already initialized
            var model = viewModel
            // ViewModelProvider returns the instance already held in the store for this class, if
            // there is one. Later reads use the cached reference and do not call the three
            // providers again.
            if (model == null) {
                val viewModelFactory = factory()
                val viewModelStore = store()
                val params = paramProvider()
                model = ViewModelProvider(
                    viewModelStore,
                    viewModelFactory,
                    params
                ).get(viewModelClass.java)
                viewModel = model
            }

            // return final value
            return model
        }

    /**
     * True only after value has been read once. The store is not consulted.
     */
    override fun isInitialized(): Boolean {
        return viewModel != null
    }
}
