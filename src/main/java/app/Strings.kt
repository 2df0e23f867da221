package app

import o.ResourceUtils

/**
 * Texts from the app's resources.
 */
object Strings {

    fun getString(resId: Int): String = ResourceUtils.getString(resId)

    @JvmStatic
    fun get(resId: Int): String = getString(resId)
}
