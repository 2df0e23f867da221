/*
 * Gives the item color by reading ColorTheme.instance between the start and end of a replaceable
 * group.
 */
package o

import androidx.compose.runtime.Composer

/**
 * Item color taken from `ColorTheme.instance` inside a replaceable group.
 */
private object ItemColorReceiver : Function2<Composer, Int, ColorTheme> {
    override fun invoke(composer: Composer, changed: Int): ColorTheme = colorOf(composer, changed)

    private fun colorOf(code: Composer, i: Int): ColorTheme {
        // Its group key differs from ItemColorDefault's, so the two reads stay in separate groups
        // during composition.
        code.startReplaceableGroup(-1820744792)
        val l = ColorTheme.instance
        code.endReplaceableGroup()
        return l
    }
}
