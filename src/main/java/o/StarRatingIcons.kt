/*
 * Picks a star drawable for a rating rounded to half steps and loads it as a bitmap.
 */
package o

import android.graphics.Bitmap
import com.dradenia.locus.core.R

object StarRatingIcons {

    // rounds the rating to half steps, scaled by ten (3.5 -> 35)
    private fun quantize(rating: Float): Int {
        // 3.3 gives 6.6 + 0.49 = 7.09, truncated to 7, times 5 is 35; 3.25 gives 6.99, so 30, as
        // exact halves round down.
        return (rating * 2f + 0.49f).toInt() * 5
    }

    fun resourceFor(rating: Float): Int {
        // A quantized value without an entry, such as 55 from 5.3, gets the unknown icon.
        return when (quantize(rating)) {
            0 -> R.drawable.ic_var_stars_00
            10 -> R.drawable.ic_var_stars_10
            15 -> R.drawable.ic_var_stars_15
            20 -> R.drawable.ic_var_stars_20
            25 -> R.drawable.ic_var_stars_25
            30 -> R.drawable.ic_var_stars_30
            35 -> R.drawable.ic_var_stars_35
            40 -> R.drawable.ic_var_stars_40
            45 -> R.drawable.ic_var_stars_45
            50 -> R.drawable.ic_var_stars_50
            else -> R.drawable.ic_var_stars_unknown
        }
    }

    fun bitmap(rating: Float): Bitmap {
        val resId = resourceFor(rating)
        return BitmapLoader.load(resId)
    }
}
