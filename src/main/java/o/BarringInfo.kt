/*
 * Shows a start-screen page listing recent notices after an update. Its view model starts in
 * Loading, then an IO coroutine replaces that with Success holding the list from
 * NewsUtils.getNews(). Content collects this flow and swaps a loading view for an Android view
 * built by ViewFactory. The Next button moves the start screen to its next page, and the toolbar
 * back arrow sends a toolbar back press.
 */
package o

import android.graphics.Color
import android.os.Process
import android.view.ViewConfiguration
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.viewinterop.AndroidView
import androidx.lifecycle.viewModelScope
import androidx.lifecycle.viewmodel.compose.viewModel
import app.NewsUtils
import app.NewsVersion as Notice
import common.DataState
import com.dradenia.android.library.core.features.startScreen.StartScreen
import com.dradenia.locus.core.R
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch

/**
 * isRequired returns true whenever withDebug is set and ignores withLocus. Otherwise it reads the
 * boolean field addOnConfigurationChangedListener from the class that ClassResolver returns, and
 * getBoolean(null) only succeeds when that field is static.
 */
class BarringInfo : StartScreenPage.Base() {

    /*****************************************************
     * METHODS
     ****************************************************/

    override fun isRequired(withLocus: Boolean, withDebug: Boolean): Boolean {
        // flag is read from a static field of a class resolved at runtime
        return withDebug || (ClassResolver.resolve(
            Color.argb(0, 0, 0, 0) + 4,
            (ViewConfiguration.getScrollDefaultDelay() shr 16).toChar(),
            (Process.myPid() shr 22) + 261) as Class<*>)
            .getField("addOnConfigurationChangedListener")
            .getBoolean(null)
    }

    /**
     * viewModel() ties the view model to the current owner, so recompositions reuse the same
     * instance and its loading coroutine runs once per owner. collectAsState recomposes this page
     * on every state change.
     */
    @Composable
    override fun Content(screen: StartScreen) {
        //////////////////////
        // PAGE WITH NOTICES
        //////////////////////
        // view model of this page
        val vm: MediaMetadataCompat = viewModel()

        // current state of the notices
        val notices by vm.read().collectAsState()

        // The first lambda builds the top bar, the second the bottom bar, and the trailing one the
        // body, which receives the padding those bars take up. The title formats updated_to_X with
        // the app's version name.
        ScreenScaffold(
            {
                //////////////////////
                // TOP BAR
                ScreenTitle(
                    title = UiText.Resource(
                        R.string.updated_to_X,
                        UiText.Arg.Text(AppInfo.versionName())),
                    onBack = BackPressAction(screen))
            },
            {
                ///////////////////////
                // NEXT BUTTON
                BottomBar(
                    content = {
                        ActionButton(
                            type = ButtonStyles.Type.FILLED,
                            text = UiText.Resource(R.string.next),
                            onClick = ScreenRefresh(screen))
                    })
            }
        ) { _, paddingContent ->
            // get recently updated list
            when (notices) {
                is DataState.Loading -> {
                    // Because init sets Loading before the flow is first read, the page opens on
                    // this loading view. States other than Loading and Success, including Init,
                    // leave the body empty.
                    LoadingView(
                        state = UiState.Loading(),
                        modifier = Modifier.fillMaxSize().padding(paddingContent))
                }

                is DataState.Success -> {
                    // recently updated notices
                    val noticesData = (notices!! as DataState.Success<List<Notice>>).data

                    // show content view
                    ScreenContent(screen, noticesData, Modifier.padding(paddingContent))
                }

                else -> {
                }
            }
        }
    }

    /*****************************************************
     * IMPLEMENTATION
     ****************************************************/

    /**
     * Show main screen content.
     */
    @Composable
    private fun ScreenContent(
        screen: StartScreen,
        items: List<Notice>,
        modifier: Modifier
    ) {
        //////////////////////
        // BASIC CONTAINER
        //////////////////////
        // main container
        Column(modifier = modifier) {
            // The factory runs only when the view is first created, and no update block is given,
            // so the list shows the items captured at that moment. weight(1f) gives the view the
            // column's remaining height.
            AndroidView(
                factory = ViewFactory(screen, items),
                modifier = Modifier.weight(1f))
        }
    }

    /*****************************************************
     * VIEW MODELS
     ****************************************************/

    /**
     * View model holding the list of notices.
     */
    class MediaMetadataCompat : BaseViewModel() {

        /**
         * Source with a list of notices.
         */
        private val source =
            MutableStateFlow<DataState<List<Notice>>>(DataState.Init)

        /*****************************************************
         * INIT
         ****************************************************/

        init {
            // initial post
            source.value = DataState.Loading()

            // update notices
            viewModelScope.launch(Dispatchers.IO) {
                // update content
                read().value = DataState.Success(NewsUtils.getNews())
            }
        }

        /*****************************************************
         * METHODS
         ****************************************************/

        /**
         * Exposed source with a list of notices.
         */
        fun read(): MutableStateFlow<DataState<List<Notice>>> {
            // read hands out the mutable flow itself, so callers can both collect it and write to
            // it. The init coroutine relies on this when it posts Success.
            return source
        }
    }
}
