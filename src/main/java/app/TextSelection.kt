package app

import androidx.compose.ui.text.style.ResolvedTextDirection

/**
 * A selection of a selectable text, as seen from one of its ends.
 */
class TextSelection {

    /**
     * One end of a selection: the text direction at it, its offset in the text and the id of the
     * selectable text that holds it.
     */
    data class Snapshot(val direction: ResolvedTextDirection, val offset: Int, val selectableId: Long)
}
