/*
 * Puts a Compose UI into an activity's content area. setContent reuses the ComposeView found at
 * child index 0 of android.R.id.content, or creates a new one, then sets its parent composition
 * context and composable. Only a newly created view gets view-tree owners installed on the decor
 * view and is then attached with setContentView.
 */
package o

import android.view.ViewGroup
import androidx.activity.ComponentActivity
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionContext
import androidx.compose.ui.platform.ComposeView
import androidx.lifecycle.findViewTreeLifecycleOwner
import androidx.lifecycle.findViewTreeViewModelStoreOwner
import androidx.lifecycle.setViewTreeLifecycleOwner
import androidx.lifecycle.setViewTreeViewModelStoreOwner
import androidx.savedstate.findViewTreeSavedStateRegistryOwner
import androidx.savedstate.setViewTreeSavedStateRegistryOwner

private val layoutParams = ViewGroup.LayoutParams(
    ViewGroup.LayoutParams.WRAP_CONTENT,
    ViewGroup.LayoutParams.WRAP_CONTENT
)

/**
 * Installs Jetpack Compose UI into an Activity, reusing an existing [ComposeView] if present.
 */
fun ComponentActivity.setContent(name: CompositionContext? = null, co: @Composable () -> Unit) {
    val decor = window.decorView
    val existing = (decor.findViewById<ViewGroup>(android.R.id.content)).getChildAt(0)

    // An empty content area makes getChildAt(0) return null, and a child that is not a ComposeView
    // fails the as? cast; both cases create a new view.
    val content = existing as? ComposeView ?: ComposeView(this)
    content.setParentCompositionContext(name)
    content.setContent(co)

    // A reused view is already in the content area, so installing owners and calling
    // setContentView happen only for a new view.
    if (content == existing) return

    // Owners are installed on the decor before setContentView attaches the view, so the
    // ComposeView can find them when attached.
    installDecorOwners()
    setContentView(content, layoutParams)
}

private fun ComponentActivity.installDecorOwners() {
    val decor = window.decorView
    // Each owner is set only when none is found, so an owner already on the decor stays.
    if (decor.findViewTreeLifecycleOwner() == null) decor.setViewTreeLifecycleOwner(this)
    if (decor.findViewTreeViewModelStoreOwner() == null) decor.setViewTreeViewModelStoreOwner(this)
    if (decor.findViewTreeSavedStateRegistryOwner() == null) decor.setViewTreeSavedStateRegistryOwner(this)
}
