/*
 * Steps through the start-screen pages that the helper reports as required: the view model shows
 * the first page and advances in list order, then sends an exit event after the last page. Screen
 * requests go to the shared controller, which is initialized when the view model is created.
 */
package app

import app.StartupPage as StartPage
import com.dradenia.android.library.core.features.startScreen.StartScreen
import kotlinx.coroutines.flow.MutableStateFlow as ValueHolder
import kotlinx.coroutines.flow.MutableStateFlow as valueHolderOf
import o.BaseViewModel
import o.LogCategory
import o.LogFormatter
import o.LogLevel
import o.StartScreenHelper

class StartScreenViewModel : BaseViewModel() {
    /**
     * Only StartPage entries are kept, in the helper's order, and that order fixes the paging
     * sequence.
     */
    private val items: List<StartPage> = StartScreenHelper.getStartScreenRequiredPages().filterIsInstance<StartPage>()
    /**
     * first() throws if no page is required.
     */
    val activePage: ValueHolder<StartPage> = valueHolderOf(items.first())
    val splashVisible: ValueHolder<Boolean> = valueHolderOf(true)
    val splashRemoved: ValueHolder<Boolean> = valueHolderOf(false)
    var windowStart: Long = 0
        private set
    var windowEnd: Long = 0
        private set

    init {
        StartScreenController.getInstance().initialize()
    }

    fun next() {
        val logger = LogCategory.default
        if (logger.minPriority.priority <= LogLevel.DEBUG.priority) {
            Logger4.d(null, LogFormatter.format(logger, null), "showNextPage(), current: ${items.indexOf(activePage.value)}, hasNext: ${items.size > (items.indexOf(activePage.value) + 1)}")
        }
        // With three pages and the current page at index 2, getOrNull(3) is null, so Exit is sent.
        items.getOrNull(items.indexOf(activePage.value) + 1)?.let {
            activePage.value = it
        } ?: run {
            // no further page, leave the start screen
            sendEvent(StartScreen.Exit)
        }
    }

    fun openScreen(screen: StartScreen) {
        StartScreenController.getInstance().screenRequests.post(screen)
    }

    /**
     * Walks back from the given page to the nearest one shown in default or fullscreen mode
     * and returns its mode, or fullscreen if there is none.
     */
    fun findPreviousVisible(current: StartPage): StartPage.DisplayMode {
        val index: Int = items.indexOf(current)
        var i: Int = 1
        do {
            // Going past the front of the list returns FULLSCREEN. For the first page, or for a
            // page not in the list, the index is negative and getOrNull gives null.
            val item: StartPage = items.getOrNull(index - i) ?: return StartPage.DisplayMode.FULLSCREEN
            if (item.displayMode in listOf(StartPage.DisplayMode.DEFAULT, StartPage.DisplayMode.FULLSCREEN)) {
                return item.displayMode
            }
            i++
        } while (true)
    }
}
