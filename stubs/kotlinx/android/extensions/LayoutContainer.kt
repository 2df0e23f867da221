/*
 * Stand-in for the LayoutContainer of the Kotlin Android extensions (kotlinx.android.extensions),
 * which no served artifact holds: a holder of a view in which its child views are looked up; only
 * the container view itself is given.
 */
package kotlinx.android.extensions

import android.view.View

interface LayoutContainer {

    /**
     * The view in which the holder's child views are found, null while there is none.
     */
    val containerView: View?
}
