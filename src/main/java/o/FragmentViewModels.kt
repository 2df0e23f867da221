/*
 * Builds a lazily created ViewModel for a fragment from the given store, extras and factory
 * producers. It also resolves a lazily held ViewModelStoreOwner on request.
 */
package o

import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelLazy
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStore
import androidx.lifecycle.ViewModelStoreOwner
import androidx.lifecycle.viewmodel.CreationExtras
import kotlin.reflect.KClass

fun <VM : ViewModel> fragmentViewModels(
    fragment: Fragment,
    viewModelClass: KClass<VM>,
    storeProducer: () -> ViewModelStore,
    extrasProducer: () -> CreationExtras,
    factoryProducer: (() -> ViewModelProvider.Factory)?
): Lazy<VM> {
    // A null producer falls back to the fragment's default factory, which is read only when the
    // ViewModel is first created.
    val factoryPromise = factoryProducer ?: {
        fragment.defaultViewModelProviderFactory
    }
    return ViewModelLazy(viewModelClass, storeProducer, factoryPromise, extrasProducer)
}

/**
 * Returns the owner held by [vo].
 */
fun viewModelOf(
    vo: Lazy<ViewModelStoreOwner>
): ViewModelStoreOwner =
    unwrapLazy(vo)

/**
 * Reading value runs the lazy initializer on the first call.
 */
private fun unwrapLazy(vo: Lazy<ViewModelStoreOwner>): ViewModelStoreOwner = vo.value
