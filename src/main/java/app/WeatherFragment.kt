/*
 * Shows weather events on a Compose screen, driven by the shared WeatherViewModel. The view
 * model's selectedEvent sets both the top-bar title and the body: when it is set, the screen shows
 * that event's details; when it is null, the body follows uiState. The view model is reloaded on
 * every resume and whenever the refresh button is tapped. Results from the registered activity
 * contract are passed back to the view model, and a few result codes first get their message
 * replaced.
 */
package app

import android.os.Bundle
import androidx.compose.animation.AnimatedContent
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.livedata.observeAsState
import androidx.compose.ui.Modifier
import androidx.fragment.app.viewModels
import com.dradenia.android.library.weather.R
import com.dradenia.android.library.weather.api.domain.model.Event
import com.dradenia.android.library.weather.features.weather.WeatherViewModel

class WeatherFragment : ComposeFragment() {

    val viewModel: WeatherViewModel by viewModels()

    /**
     * Null results are dropped. For the listed codes, the original message is kept whenever
     * resolve returns null.
     */
    private val resultLauncher = registerForActivityResult(ResultContract()) { result ->
        if (result != null) {
            val model = viewModel
            // these result codes get a readable message, if one can be resolved
            val handled = when (result.code) {
                10103, 10104, 10105, 10106, 10111 -> {
                    val message = ResultMessages.resolve(result.details, 2)
                    result.copy(message = message ?: result.message)
                }

                else -> result
            }
            model.onActionResult(handled)
        }
    }

    private val locationCoordinatesFormat = ExecutorHolder()

    init {
        locationCoordinatesFormat.setExecutor(DisplayFormatter.createExecutor().executor())
        locationCoordinatesFormat.setMode(0)
    }

    @Composable
    override fun screenConfig(): ScreenConfig.ElementHolder {
        return ScreenConfig.ElementHolder.Default()
    }

    override fun RemoteActionCompatParcelizer(savedInstanceState: Bundle?) {
        super.RemoteActionCompatParcelizer(savedInstanceState)
        ScreenHelper.setup(`R$dimen`())
    }

    /**
     * The base class gets the same instance the screen reads, so both share one state.
     */
    override fun provideViewModel(): BaseViewModel = viewModel

    @Composable
    override fun ScreenContent() {
        val selectedEvent by viewModel.selectedEvent.observeAsState()
        ScreenScaffold(
            {
                val title: Label = if (selectedEvent == null) {
                    Label.Resource(R.string.weather)
                } else {
                    // The null check above does not smart-cast a delegated property, so !! is
                    // needed to read it.
                    Label.Text(CoordinateFormatter2.format(selectedEvent!!.calendar))
                }
                ScreenTopBar(
                    title,
                    onNavigationClick = { requireActivity().finish() }
                ) {
                    RefreshButton(onClick = { viewModel.refresh() })
                }
            },
            scrollable = false
        ) { _, contentPadding ->
            EventContent(contentPadding, selectedEvent)
        }
        // This refresh runs on every resume, so returning to the screen reloads data even without
        // the button.
        OnResumeEffect {
            viewModel.refresh()
        }
    }

    @Composable
    private fun EventContent(contentPadding: PaddingValues, selectedEvent: Event?) {
        // A non-null event returns before uiState is read, so the detail view always takes
        // priority over the list, loading and error views.
        AnimatedContent(selectedEvent, Modifier.padding(contentPadding)) { event ->
            if (event != null) {
                EventDetail(event, Modifier)
                return@AnimatedContent
            }
            // Idle and any other state render an empty body.
            when (val uiState = collectState(viewModel.uiState).value) {
                is UiState.Idle -> {}
                is UiState.Loading -> {
                    LoadingView()
                }

                is UiState.Loaded -> {
                    EventList(viewModel.currentEvent, viewModel.events, Modifier)
                }

                is UiState.Failed -> {
                    ErrorView(uiState.error, Modifier)
                }

                else -> {}
            }
        }
    }

    companion object
}
