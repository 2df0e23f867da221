/*
 * Renders one global-position item as a list row. The title is highlighted in mark and weight when
 * needsDetail is set, an optional leading icon is chosen by the item's type, and a trailing
 * get-location button calls onClick.
 */
package o

import androidx.compose.runtime.Composable
import com.dradenia.locus.core.R

@Composable
fun GlobalPositionRow(
    item: GlobalPositionItem,
    needsDetail: Boolean = false,
    onClick: () -> Unit
) {
    // Resolved once per composition, so the same id drives both the null check and the IconImage
    // below.
    val iconRes = Location.iconResFor(item.type())
    ListItemRow(
        title = {
            LabelText(
                text = TextContent.Plain(item.title()),
                modifier = UiModifier.fillWidth(),
                mark = if (needsDetail) TextMark.highlight() else null,
                weight = if (needsDetail) TextWeight.highlight() else null
            )
        },
        // the leading icon is only shown when the item type maps to a resource
        icon = if (iconRes != 0) {
            {
                IconImage(IconSource.Resource(iconRes))
            }
        } else null,
        actions = {
            IconActionButton(
                icon = IconSource.Resource(R.drawable.ic_get_location),
                onClick = {
                    onClick()
                }
            )
        },
        style = ListItemRowDefaults.style()
    )
}
