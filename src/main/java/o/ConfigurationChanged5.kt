/*
 * Compose slot content that draws an outlined button labelled R.string.how_to; a click runs
 * ConfigurationChanged5Callback, which opens settings for the held activity.
 */
package o

import androidx.compose.runtime.Composer
import com.dradenia.locus.core.R
import kotlin.jvm.internal.Lambda

internal class ConfigurationChanged5(private val rule: BackupRestoreActivity) : Lambda<Unit>(3), Function3<ActionsScope, Composer, Int, Unit> {
    override fun invoke(insets: ActionsScope, code: Composer, i: Int) {
        // The same skip test as the other slot lambdas: i masked with 0x51 must equal 16 and the
        // composer must be skipping, otherwise the button is emitted again.
        if ((i and 0x51 xor 16) == 0 && code.skipping) {
            code.skipToGroupEnd()
        } else {
            AppButton(
                ButtonStyle.OUTLINED,
                null,
                ButtonContent.StringLabel(R.string.how_to),
                false,
                null,
                null,
                ConfigurationChanged5Callback(rule), code,
                (ButtonContent.StringLabel.STABILITY shl 6) or 6, 58
            )
        }
    }
}
