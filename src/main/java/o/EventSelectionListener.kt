/*
 * Passes chart selections to the list's event listener when the selected entry carries an Event.
 */
package o

import com.dradenia.android.library.weather.api.domain.model.Event
import com.github.mikephil.charting.data.Entry

class EventSelectionListener(private val list: PrimitiveInlineList) : HM {

    override fun IconCompatParcelizer(entry: Entry, highlight: Hv?) {
        // Entries with any other data, including null, are ignored, and the highlight is not used.
        when (val event = entry.data) {
            is Event -> list.getEventListener().onEventSelected(event)

            else -> {}
        }
    }
}
