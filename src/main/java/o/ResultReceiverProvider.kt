/*
 * Turns a fragment supplier into a ViewModelStoreOwner supplier by invoking it each time and
 * returning that fragment.
 */
package o

import androidx.lifecycle.ViewModelStoreOwner
import androidx.fragment.app.Fragment

/**
 * Exposes the fragment as the ViewModelStoreOwner.
 */
class ResultReceiverProvider(private val provider: Function0<Fragment>) :
    Function0<ViewModelStoreOwner> {
    override fun invoke(): ViewModelStoreOwner {
        return provider.invoke()
    }
}
