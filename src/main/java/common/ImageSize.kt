package common

import o.AppContext

/**
 * Sizes of images the app makes (in dp).
 */
enum class ImageSize(private val dp: Int) {

    /** Icon of a project, a layer or a list item. */
    ICON(48);

    /** The size in pixels of the screen. */
    fun pixels(): Int = Math.round(dp * AppContext.get().resources.displayMetrics.density)
}
