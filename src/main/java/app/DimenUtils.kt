package app

import o.ResourceUtils

/**
 * Sizes read from dimension resources.
 */
object DimenUtils {

    /** Size of the dimension [resId] in whole pixels. */
    fun getPixels(resId: Int): Int = ResourceUtils.getDimensionPixelSize(resId)
}
