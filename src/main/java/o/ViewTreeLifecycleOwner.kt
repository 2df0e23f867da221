package o

import android.view.View
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.runtime.R

/**
 * Set the [LifecycleOwner] associated with the [View].
 */
public fun View.setViewTreeLifecycleOwner(owner: LifecycleOwner?) {
    // A null owner removes the tag, so lookup continues to the parents.
    setTag(R.id.view_tree_lifecycle_owner, owner)
}

/**
 * Retrieve the [LifecycleOwner] stored on this view or on the nearest of its parents.
 *
 * @return the [LifecycleOwner] found, or `null` if no [LifecycleOwner] was set
 */
fun View.findViewTreeLifecycleOwner(): LifecycleOwner? =
    generateSequence(this) { view ->
        view.parent as? View
    }.mapNotNull { view ->
        view.getTag(R.id.view_tree_lifecycle_owner) as? LifecycleOwner
    }.firstOrNull()
