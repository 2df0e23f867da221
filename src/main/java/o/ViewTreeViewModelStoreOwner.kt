package o

import android.view.View
import androidx.lifecycle.ViewModelStoreOwner
import androidx.lifecycle.viewmodel.R

/**
 * Set the [ViewModelStoreOwner] associated with the [View].
 */
public fun View.setViewTreeViewModelStoreOwner(owner: ViewModelStoreOwner?) {
    // Passing null clears the owner here, so lookup then falls through to the parents.
    setTag(R.id.view_tree_view_model_store_owner, owner)
}

/**
 * Retrieve the [ViewModelStoreOwner] stored on this view or on the nearest of its parents.
 *
 * @return the [ViewModelStoreOwner] found, or `null` if no [ViewModelStoreOwner] was set
 */
fun View.findViewTreeViewModelStoreOwner(): ViewModelStoreOwner? =
    generateSequence(this) { view ->
        view.parent as? View
    }.mapNotNull { view ->
        view.getTag(R.id.view_tree_view_model_store_owner) as? ViewModelStoreOwner
    }.firstOrNull()
