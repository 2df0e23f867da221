/*
 * Reads ColorTheme.instance inside its own replaceable group, so the read gets a stable place in
 * the composition.
 */
package o

import androidx.compose.runtime.Composer

/**
 * Default item color delegate — returns the current ColorTheme color.
 */
private object ItemColorDefault : Function2<Composer, Int, ColorTheme> {
    override fun invoke(composer: Composer, changed: Int): ColorTheme = colorOf(composer, changed)

    private fun colorOf(code: Composer, i: Int): ColorTheme {
        // The group opened here must be closed before returning, or later groups in the composer
        // become unbalanced.
        code.startReplaceableGroup(6955281)
        val l = ColorTheme.instance
        code.endReplaceableGroup()
        return l
    }
}
