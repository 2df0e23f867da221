package app

import android.view.View

object SavedState {
    private val cachedInactive = createLocal<ViewTreeOwner?> { null }

    fun inactive(`$composer`: CompositionScope, `$changed`: Int): ViewTreeOwner? {
        // Every start must be matched by the endReplaceGroup below on each path.
        `$composer`.startReplaceGroup(-584162872)
        var owner = `$composer`.consume(cachedInactive) as ViewTreeOwner?
        // without a provided value, look it up from the current view
        if (owner == null) {
            owner = ViewTreeOwners.fromView(`$composer`.consume(AppLocals.localView()) as View)
        }
        `$composer`.endReplaceGroup()
        return owner
    }
}
