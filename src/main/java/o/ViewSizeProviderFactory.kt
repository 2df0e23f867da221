/*
 * Builds a size provider, subtracting padding unless told otherwise.
 */
package o

import android.view.View

fun <T : View> createViewSizeProvider(
    view: T,
    subtractPadding: Boolean = true,
): ViewSizeProvider<T> {
    return SimpleViewSizeProvider(view, subtractPadding)
}
