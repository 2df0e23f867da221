package o

/**
 * Bit flags of the drawing (blend) modes; a stored int carries one or more of [Values].
 */
object ModeFlags {

    fun hasFlag(value: Int, flag: Int): Boolean = value and flag != 0

    object Values {
        const val clear = 1
        const val src = 1 shl 1
        const val dst = 1 shl 2
        const val srcOver = 1 shl 3
        const val dstOver = 1 shl 4
        const val srcIn = 1 shl 5
        const val dstIn = 1 shl 6
        const val srcOut = 1 shl 7
        const val dstOut = 1 shl 8
        const val srcAtop = 1 shl 9
        const val dstAtop = 1 shl 10
        const val xor = 1 shl 11
        const val add = 1 shl 12
        const val multiply = 1 shl 13
        const val screen = 1 shl 14
        const val overlay = 1 shl 15
        const val darken = 1 shl 16
        const val lighten = 1 shl 17
        const val colorDodge = 1 shl 18
        const val colorBurn = 1 shl 19
        const val hardLight = 1 shl 20
        const val softLight = 1 shl 21
        const val difference = 1 shl 22
        const val exclusion = 1 shl 23
        const val multiplyBlend = 1 shl 24
        const val hue = 1 shl 25
        const val saturation = 1 shl 26
        const val color = 1 shl 27
        const val luminosity = 1 shl 28
    }
}
