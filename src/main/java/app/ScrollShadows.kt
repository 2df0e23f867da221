/*
 * Fades shadow views in and out with an ObservableScrollView's scroll position. bindScrollTargets
 * finds the optional shadows among the target's parent's descendants and hands each to bindTop or
 * bindBottom, whose scroll listeners show a shadow while content remains in its direction and hide
 * it otherwise.
 */
package app

import android.view.View
import android.view.ViewGroup
import o.ViewAnimations

fun ObservableScrollView.bindScrollTargets(
    target: ViewGroup,
    topShadowId: Int,
    bottomShadowId: Int,
) {
    // An id of -1, a parent that is not a ViewGroup or an id that is not found leaves that shadow
    // unbound.
    if (topShadowId != -1 && target.getParent() is ViewGroup) {
        val scrollTop =
            (target.getParent() as ViewGroup).findViewById<View>(topShadowId)
        if (scrollTop != null) bindTop(scrollTop)
    }

    if (bottomShadowId != -1 && target.getParent() is ViewGroup) {
        val scrollBottom =
            (target.getParent() as ViewGroup).findViewById<View>(bottomShadowId)
        if (scrollBottom != null) bindBottom(scrollBottom)
    }
}

fun ObservableScrollView.bindTop(target: View) {
    this.addScrollListener(
        object : ScrollListener() {
            override fun onScrolled(record: View, dx: Int, dy: Int, startX: Int, startY: Int) {
                // Before layout the height is zero, so the shadow keeps its current state.
                if (record.height == 0) return
                // Direction -1 asks whether content lies above.
                if (record.canScrollVertically(-1)) ViewAnimations.show(target,
                    ViewAnimations.Type.ALPHA
                ) else ViewAnimations.hide(
                    target,
                    ViewAnimations.Type.ALPHA
                )
            }
        })
}

fun ObservableScrollView.bindBottom(target: View) {
    this.addScrollListener(
        object : ScrollListener() {
            override fun onScrolled(view: View, dx: Int, dy: Int, startX: Int, startY: Int) {
                if (view.height == 0) return
                // Direction 1 asks whether content lies below.
                if (view.canScrollVertically(1)) ViewAnimations.show(target,
                    ViewAnimations.Type.ALPHA
                ) else ViewAnimations.hide(
                    target,
                    ViewAnimations.Type.ALPHA
                )
            }
        })
}
