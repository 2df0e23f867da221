/*
 * Builds styled text for an event: its date at size 16, three spaces, then its time at size 20 in
 * the secondary style.
 */
package o

import com.dradenia.android.library.weather.api.domain.model.Event

private class EventDescription(private val event: Event) : Function1<StyledText.Builder, Unit> {
    override fun invoke(receiver: StyledText.Builder) = describe(receiver)

    private fun describe(receiver: StyledText.Builder) {
        with(receiver) {
            // The date and time both come from the same event calendar, so the two parts describe
            // one moment.
            appendStyled(CoordinateFormatter.dateFormatter.format(event.calendar), size = textSize(16))
            appendText("   ")
            appendStyled(LabelFormatter.instance.formatTime(event.calendar), size = textSize(20), style = TextStyles.secondary())
        }
    }

}
