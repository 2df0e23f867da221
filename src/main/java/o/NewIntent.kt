/*
 * Compose slot content that draws the filled restore button. The button is enabled only when at
 * least one of items is in the current selection, and a click sets colors to true through a
 * remembered NewIntentRead.
 */
package o

import androidx.compose.runtime.MutableState

import androidx.compose.runtime.Composer
import com.dradenia.locus.core.R
import kotlin.jvm.internal.Lambda

internal class NewIntent(private val items: List<SelectedLabel>, private val colors: MutableState<Boolean>, private val selection: ValueState<ObservableList<Item>>) : Lambda<Unit>(3), Function3<ActionsScope, Composer, Int, Unit> {
    @Suppress("UNCHECKED_CAST")
    override fun invoke(insets: ActionsScope, code: Composer, i: Int) {
        if ((i and 0x51 xor 16) == 0 && code.skipping) {
            code.skipToGroupEnd()
            return
        }
        // Enabling needs a count above 0; for example, three items with none selected gives 0, so
        // the button is disabled, and an empty items list disables it as well.
        val enabled = items.count { selectionContains(it, BackupRestoreActivity.selectionOf(selection)) } > 0
        // remembered click handler, recreated when the state changes
        code.startReplaceableGroup(1157296644)
        val changed = code.changed(colors)
        var onClick = code.rememberedValue()
        // A new handler is made only when colors changed or nothing is stored yet
        // (Composer.Empty), so otherwise each recomposition passes the same instance to AppButton.
        if (changed || onClick == Composer.Empty) {
            onClick = NewIntentRead(colors)
            code.updateRememberedValue(onClick)
        }
        code.endReplaceableGroup()
        AppButton(
            ButtonStyle.FILLED,
            null,
            ButtonContent.StringLabel(R.string.restore),
            enabled,
            null,
            null,
            onClick as () -> Unit, code,
            (ButtonContent.StringLabel.STABILITY shl 6) or 6, 50
        )
    }
}
