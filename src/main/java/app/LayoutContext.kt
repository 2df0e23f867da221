package app

import android.content.Context
import android.view.View

/**
 * Host a view builds its layout in: it gives the context to create views with and prepares each
 * created view for itself.
 */
interface LayoutContext {

    /** Context the views are created with. */
    fun currentContext(): Context

    /** Prepare [view], just created for this host. */
    fun prepareView(view: View)
}
