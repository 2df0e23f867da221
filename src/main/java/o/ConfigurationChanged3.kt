/*
 * Compose slot content that draws an outlined button labelled R.string.back, unless Compose can
 * skip this group; a click runs ResyncLambda for the held activity.
 */
package o

import androidx.compose.runtime.Composer
import com.dradenia.locus.core.R
import kotlin.jvm.internal.Lambda

internal class ConfigurationChanged3(private val rule: BackupRestoreActivity) : Lambda<Unit>(3), Function3<ActionsScope, Composer, Int, Unit> {
    override fun invoke(insets: ActionsScope, code: Composer, i: Int) {
        // The button is skipped only when i masked with 0x51 equals exactly 16 and the composer
        // reports skipping; for example, i = 16 gives 16 xor 16 = 0.
        if ((i and 0x51 xor 16) == 0 && code.skipping) {
            code.skipToGroupEnd()
        } else {
            AppButton(
                ButtonStyle.OUTLINED,
                null,
                ButtonContent.StringLabel(R.string.back),
                false,
                null,
                null,
                ResyncLambda(rule), code,
                (ButtonContent.StringLabel.STABILITY shl 6) or 6, 58
            )
        }
    }
}
