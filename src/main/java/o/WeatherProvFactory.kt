/*
 * Builds two collapsible Compose sections of a weather screen from events supplied by the screen's
 * vm. The details section puts a header bar, whose action calls vm.refreshWeather(), above a
 * selector for the event's day. The hourly section reads that day's events from vm and follows
 * vm.selectedEvent, so a new selection redraws its header, selector and timeline.
 */
package o

import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.livedata.observeAsState
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.dradenia.android.library.weather.R
import com.dradenia.android.library.weather.api.domain.model.Event
import com.dradenia.android.library.weather.api.domain.model.getDayBest

class WeatherProvFactory : BaseComposeScreen() {

    companion object

    /**
     * Collapsible section with the header of the given event and its details.
     */
    @Composable
    private fun composeEventDetails(
        event: Event,
        items: Array<Event>,
        modifier: Modifier
    ) {
        CollapsingContainerCompat(
            title = { expanded ->
                Column {
                    HeaderBar(vm.headerState, true) { vm.refreshWeather() }
                    // compact event header is visible only while the section is collapsed
                    if (!expanded) {
                        composeEventHeader(event, true)
                    }
                }
            },
            content = {
                Box(modifier = modifier) {
                    composeEventSelector(event.dayOfYear, items, event)
                }
            }
        )
    }

    /**
     * Collapsible section with the hourly events of the day of the given event.
     */
    @Composable
    private fun composeHourly(
        event: Event,
        modifier: Modifier
    ) {
        // Reading this delegated state subscribes the composable, so each LiveData update
        // recomposes it. It is null while the LiveData holds no value.
        val selectedEvent by vm.selectedEvent.observeAsState()
        // The !! asserts that vm returns events for this day. A null result throws
        // NullPointerException here.
        val items = vm.getDayEvents(event)!!
        // without a selection, the best event of the day is shown
        val shownEvent = selectedEvent ?: items.getDayBest()
        // Each of the three modifiers calls rememberScrollState on its own, so content, section
        // and title keep separate horizontal scroll positions. Each extends the caller's modifier
        // with the same scroll and 8 dp vertical padding.
        val contentModifier = modifier.then(
            Modifier
                .horizontalScroll(rememberScrollState())
                .padding(vertical = 8.dp)
        )
        val sectionModifier = modifier.then(
            Modifier
                .horizontalScroll(rememberScrollState())
                .padding(vertical = 8.dp)
        )
        val titleModifier = modifier.then(
            Modifier
                .horizontalScroll(rememberScrollState())
                .padding(vertical = 8.dp)
        )
        CollapsingContainerCompat(
            {
                composeEventHeader(shownEvent, true)
                composeEventSelector(event.dayOfYear, items, shownEvent)
            },
            sectionModifier,
            { expanded ->
                if (expanded) {
                    SectionTitle(TextValue.Resource(R.string.wea_hourly))
                }
                // The timeline covers the whole day whether expanded or not. Only the title above
                // it depends on the flag.
                composeEventTimeline(event.dayOfYear, items)
            },
            titleModifier,
            contentModifier
        )
    }
}
