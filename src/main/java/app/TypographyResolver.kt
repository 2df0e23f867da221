package app

import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Typography
import lib.UiComposer

/** Typography of the app's theme ([AppTheme.typography]): the Material theme's at the composer's place. */
class TypographyResolver {
    companion object {
        /** Changed flags of a read with nothing changed. */
        const val DEFAULT = 0

        fun resolve(composer: UiComposer, changed: Int): Typography = composer.call { MaterialTheme.typography }
    }
}
