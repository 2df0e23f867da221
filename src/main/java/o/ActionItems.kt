package o

import androidx.compose.material3.Text
import androidx.compose.runtime.Composer
import lib.AppIcon
import lib.IconSource
import lib.ListRow
import lib.UiComposer
import lib.UiModifier

/**
 * Rows of the lists of actions (such as the ways to start a new project).
 */
object ActionItems {

    /**
     * Draws the row of an action: [title], [description] under it (none when null), [icon] before
     * them and [trailing] after them (nothing when null). The values come as Compose passes them
     * compiled; [tonalElevation], [shadow] and [colors] go to [ListRow] as they are.
     */
    fun item(
        title: UiText,
        description: UiText?,
        icon: IconSource,
        trailing: ((Any?, UiComposer, Int) -> Unit)?,
        tonalElevation: Float,
        shadow: Boolean,
        colors: Any?,
        composer: Composer,
        changed: Int,
        default: Int
    ) = ListRow.draw(
        { c, _ -> c.call { Text(title.get()) } },
        description?.let { text -> { c: UiComposer, _: Int -> c.call { Text(text.get()) } } },
        { c, _ -> AppIcon.draw(icon, null, null, UiModifier, c, IconSource.Res.STABILITY, 14) },
        trailing ?: { _, _, _ -> },
        tonalElevation, shadow, colors, UiComposer(composer), changed, default
    )
}
