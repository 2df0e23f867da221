package o

import app.ViewUtils

import android.content.Context

/**
 * Create a [TextInfoView] showing [list] and attach it to the receiver.
 * @param list data list
 * @param displayMode display mode
 * @param multiline multiline enabled
 * @param itemId value passed to [ViewUtils.setId] for each item view, -1 to skip
 * @return list view
 */
fun ItemListHost.create(list: List<ListItem>, displayMode: Int = 1, multiline: Boolean = false, itemId: Int = -1): TextInfoView {
    // The view is attached as adapter before the first refresh.
    val receiver = ListTextInfoView(list, displayMode, multiline, itemId, context())
    attachAdapter(receiver as ItemAdapter)
    receiver.refresh(false)
    return receiver
}

/**
 * Create a [TextInfoView] showing [list] with the given display mode.
 */
fun ItemListHost.create(list: List<ListItem>, displayMode: Int): TextInfoView {
    // Same as the full overload with multiline off and no id.
    return create(list, displayMode, false, -1)
}

private class ListTextInfoView(
    list: List<ListItem>,
    private val displayMode: Int,
    private val multiline: Boolean,
    private val itemId: Int,
    context: Context
) : TextInfoView(context, list) {

    override fun configure(e: ListItemView) {
        e.setDisplayMode(displayMode)
        e.setMultiline(multiline)
        // -1 means no id is set on the item view.
        if (itemId != -1) {
            ViewUtils.setId(e, itemId)
        }
    }
}
