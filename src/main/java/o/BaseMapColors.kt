package o

import com.dradenia.locus.core.R

/**
 * Colours of the blank base maps ("Light" and "Dark" of [BlankMapProvider]): their tiles are
 * plain areas of these colours.
 */
object BaseMapColors {

    @JvmStatic
    fun lightColor(): Int = ResourceUtils.getColor(R.color.base_map_light)

    @JvmStatic
    fun darkColor(): Int = ResourceUtils.getColor(R.color.base_map_dark)
}
