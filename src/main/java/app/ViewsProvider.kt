/*
 * Every member has a default: no views, disabled, inactive, and setUnion ignores its argument.
 */
package app

import android.view.View

interface ViewsProvider {
    fun getViews(): Array<View?> = emptyArray()

    fun getChildViews(): Array<View?> = emptyArray()

    fun isEnabled(): Boolean = false

    fun setUnion(union: ViewsUnion) {
    }

    fun isActive(): Boolean = false
}
