package o

import android.view.ViewGroup
import androidx.compose.ui.platform.AndroidComposeView
import androidx.compose.ui.platform.WrappedComposition

/**
 * Layout params used when adding a new [AndroidComposeView] into a [FrameLayout].
 */
private val wrapContentParams = ViewGroup.LayoutParams(
    ViewGroup.LayoutParams.WRAP_CONTENT,
    ViewGroup.LayoutParams.WRAP_CONTENT,
)

/**
 * Creates a composition factory for the given [UiNode] within the [parent] context.
 */
fun UiNode.compositionFactory(
    parent: CompositionContext,
): CompositionFactory {
    val applier = UiApplier(this)
    return CompositionFactories.create(applier, parent)
}

/**
 * Composes the given [content] into this [FrameLayout].
 *
 * The first child is reused when it is an [AndroidComposeView], otherwise a new one
 * is created and added.
 */
fun FrameLayout.bindContent(
    parent: CompositionContext,
    content: @Composable () -> Unit,
): Composition {
    // Runs before any compose view is created or reused.
    CompositionInitializer.initializeIfNeeded()

    var view: AndroidComposeView? = null
    // Only the first child is checked. Other existing children stay, and a new view is added after
    // them.
    if (childCount > 0) {
        val firstChild = getChildAt(0)
        if (firstChild is AndroidComposeView) {
            view = firstChild
        }
    } else {
        removeAllViews()
    }

    return if (view != null) {
        bindContentInView(view, parent, content)
    } else {
        // The new view runs in the parent's coroutine context.
        val composeView = AndroidComposeView(context, parent.coroutineContext)
        addView(composeView.getDefaultViewModelProviderFactory(), wrapContentParams)
        bindContentInView(composeView, parent, content)
    }
}

private fun bindContentInView(
    view: AndroidComposeView,
    parent: CompositionContext,
    content: @Composable () -> Unit,
): Composition {
    val applier = UiApplier(view.addOnMultiWindowModeChangedListener())
    // A new composition is created on every call, but it is wrapped only when the view holds no
    // stored one.
    val original = CompositionFactories.createComposition(applier, parent)
    // reuse the composition stored in the view tag, if any
    val wrapped = view.getDefaultViewModelProviderFactory()
        .getTag(androidx.compose.ui.R.id.wrapped_composition_tag)
            // Storing the wrapper under the tag makes later binds to this view return the same
            // instance.
            as? WrappedComposition
        ?: WrappedComposition(view, original).also {
            view.getDefaultViewModelProviderFactory()
                .setTag(
                    androidx.compose.ui.R.id.wrapped_composition_tag,
                    it,
                )
        }
    // Sets the content on the reused wrapper, so repeated binds to one view share one composition.
    wrapped.setContent(content)
    return wrapped
}
