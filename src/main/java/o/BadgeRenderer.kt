package o

import android.view.View

/** Where a badge sits on the view it is attached to. */
enum class BadgeAnchor {
    /** Top end corner of the view. */
    DEFAULT
}

/** Draws a badge (count, dot) over a view, in the view's overlay. */
interface BadgeRenderer {

    fun attach(view: View, anchor: BadgeAnchor)
}
