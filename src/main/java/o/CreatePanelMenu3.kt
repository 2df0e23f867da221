/*
 * Compose slot content that draws an outlined button labelled R.string.back; a click goes through
 * CreatePanelMenu3Callback to BackupRestoreActivity.finishSelection.
 */
package o

import androidx.compose.runtime.Composer
import com.dradenia.locus.core.R
import kotlin.jvm.internal.Lambda

internal class CreatePanelMenu3(private val rule: BackupRestoreActivity) : Lambda<Unit>(3), Function3<ActionsScope, Composer, Int, Unit> {
    override fun invoke(insets: ActionsScope, code: Composer, i: Int) {
        // The group is skipped only when the composer is skipping and i masked with 0x51 equals
        // 16; for example, i = 0x11 gives 16 and 16 xor 16 = 0.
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
                CreatePanelMenu3Callback(rule),
                code,
                (ButtonContent.StringLabel.STABILITY shl 6) or 6,
                58
            )
        }
    }
}
