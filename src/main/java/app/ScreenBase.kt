/*
 * Base fragment that, once its view exists, treats the hosting context as a Navigator and fetches
 * a FileBrowserModel scoped to it.
 */
package app

import android.os.Bundle
import android.view.View
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStoreOwner
import o.BaseFragment

abstract class ScreenBase() : BaseFragment() {

    lateinit var navigator: Navigator

    lateinit var model: FileBrowserModel

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        navigator = context!! as Navigator
        // Scoping the provider to the navigator lets fragments on one host share a model. The host
        // must be a ViewModelStoreOwner, or the cast throws.
        model = ViewModelProvider(navigator as ViewModelStoreOwner).get(
            FileBrowserModel::class.java)
    }

}
