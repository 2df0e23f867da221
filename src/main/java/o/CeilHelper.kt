/*
 * Rounds a float up before converting, so 2.1f gives 3.
 */
package o

import kotlin.math.ceil

object CeilHelper {

    @JvmStatic
    public fun ceilToInt(value: Float): Int {
        return ceil(value).toInt()
    }
}
