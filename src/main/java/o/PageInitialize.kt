/*
 * Shows the progress of the app's shared initialization task on a startup page and moves to the
 * next page once that task succeeds. InitViewModel starts the task if it has no state yet, listens
 * to its progress callbacks and state flow, and maps them onto a ProgressStateFlow: FINISHED_OK
 * sets a result and sends InitFinished, FINISHED_FAIL sets an error. screenContent picks a
 * fullscreen or adaptive layout from the previous visible page's display mode and draws
 * stateContent, which collects the flow, copies each value into pageState() and draws progress,
 * loading or error views. The page advances either on the InitFinished event or, on first
 * composition, when pageState() already holds Done.
 */
package o

import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composer
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.internal.composableLambda
import androidx.compose.ui.Modifier
import androidx.lifecycle.HasDefaultViewModelProviderFactory
import androidx.lifecycle.viewModelScope
import androidx.lifecycle.viewmodel.CreationExtras
import androidx.lifecycle.viewmodel.compose.LocalViewModelStoreOwner
import app.InitProcess as InitTask
import com.dradenia.android.library.core.R
import kotlinx.coroutines.launch
import lib.ChangedFlags.update as updateChangedFlags
import lib.UiComposer
import o.ErrorResult as PageError
import o.ResourceUtils as ResourceTexts
import o.StartPage.PageStyle
import o.UiText as StringWrapper
import com.dradenia.android.library.core.features.startScreen.StartScreen
import app.Logger4
import app.StartupPage

class PageInitialize : StartPage.ComposePage() {

    /**
     * Uses the same findPreviousVisible test as screenContent, so style and layout always agree.
     * Each branch has its own replaceable group, so switching modes does not reuse the other
     * branch's slots.
     */
    override fun pageStyle(screen: StartScreen, code: Composer, flags: Int): PageStyle {
        code.startReplaceableGroup(-921886290)
        val style: PageStyle
        if (screen.pages().findPreviousVisible(this) == StartupPage.DisplayMode.FULLSCREEN) {
            code.startReplaceableGroup(1475141506)
            style = PageStyle.fullscreen(code, 6)
            code.endReplaceableGroup()
        } else {
            code.startReplaceableGroup(1475141564)
            style = PageStyle.adaptive(code, 6)
            code.endReplaceableGroup()
        }
        code.endReplaceableGroup()
        return style
    }

    /**
     * Adaptive is the default mode. The actual layout still follows the previous visible page's
     * mode.
     */
    override fun defaultMode(): StartPage.Mode {
        return StartPage.Mode.ADAPTIVE
    }

    /**
     * Runs in a restart group, so Compose can rerun just this method through the updateScope
     * registered at the end. Order: obtain model, draw layout, hook page events, then launch the
     * one-time Done check.
     */
    override fun screenContent(screen: StartScreen, code: Composer, flags: Int) {
        val composer = code.startRestartGroup(1952781071)

        // obtain model of the page
        composer.startReplaceableGroup(1729797275)
        // Fails fast when no ViewModelStoreOwner is in the composition, because the InitViewModel
        // is looked up from that owner rather than built here.
        val owner = UiComposer(composer).call { LocalViewModelStoreOwner.current }
            ?: throw IllegalStateException("No ViewModelStoreOwner was provided via LocalViewModelStoreOwner")
        // Uses the owner's default creation extras when it offers a default factory. Otherwise it
        // passes CreationExtras.Empty.
        val extras = if (owner is HasDefaultViewModelProviderFactory) {
            owner.defaultViewModelCreationExtras
        } else {
            CreationExtras.Empty
        }
        val model = UiComposer(composer).call { viewModel(
            InitViewModel::class.java, owner, null, null, extras
        ) }
        composer.endReplaceableGroup()

        // get mode
        val mode = screen.pages().findPreviousVisible(this)

        // FULLSCREEN gets a header and one pane padded by page padding and insets. Any other mode
        // gets AdaptivePage.Layout with a toolbar, and the content is padded by the insets that
        // layout supplies.
        if (mode == StartupPage.DisplayMode.FULLSCREEN) {
            composer.startReplaceableGroup(-1158952315)

            // header
            PageHeader.Header(
                HeaderConfigs.create().withValue(false),
                HeaderStyle.standard(),
                composer,
                HeaderConfig.STABLE or 0x30
            )

            // one pane content
            stateContent(
                model,
                Modifier.fillMaxSize().pagePadding().pageInsets(),
                composer,
                (flags shl 3 and 0x380) or 8
            )

            composer.endReplaceableGroup()
        } else {
            composer.startReplaceableGroup(-1158951659)

            // layout with toolbar and content
            AdaptivePage.Layout(
                composableLambda(composer, -106488952, true) { code1: Composer, flags1: Int ->
                    if ((flags1 and 0xb) == 2 && code1.skipping) {
                        code1.skipToGroupEnd()
                    } else {
                        // The toolbar shows the "initializing" text. Its back action forwards to
                        // screen.handleBackPress with the TOOLBAR type.
                        PageToolbar.Toolbar(
                            StringWrapper.Resource(R.string.initializing),
                            null,
                            { screen.handleBackPress(CustomActivity.BackPressType.TOOLBAR) },
                            0L,
                            0L,
                            null,
                            code1,
                            0,
                            58
                        )
                    }
                },
                null,
                null,
                false,
                null,
                composableLambda(composer, -244986873, true) { _: PaddingValues, contentInsets: PaddingValues,
                                                                 code1: Composer, flags1: Int ->
                    if ((flags1 and 0x51) == 16 && code1.skipping) {
                        code1.skipToGroupEnd()
                    } else {
                        // Only the second PaddingValues is applied. The first is ignored.
                        stateContent(
                            model,
                            Modifier.fillMaxSize().padding(contentInsets),
                            code1,
                            (flags shl 3 and 0x380) or 8
                        )
                    }
                },
                composer,
                196614,
                30
            )

            composer.endReplaceableGroup()
        }

        // handle page events
        PageEvents.Handle(model, { event: PageEvent ->
            if (event is InitFinished) {
                screen.pages().next()
            }
        }, composer, 8)

        // move on in case, secondary init is already done
        UiComposer(composer).call { LaunchedEffect(Unit) {
            if (pageState().get() is PageState.Done) {
                val logger = LogCategory.default
                // The message is built and logged only when the default category's minimum
                // priority allows DEBUG.
                if (logger.minPriority.priority <= LogLevel.DEBUG.priority) {
                    Logger4.d(
                        null,
                        LogFormatter.format(logger, null),
                        "PageInitializeSecondary(), special handling in case, secondary init is already done"
                    )
                }
                screen.pages().next()
            }
        } }

        // final actions
        composer.endRestartGroup()?.updateScope { code1, _ ->
            screenContent(screen, code1, updateChangedFlags(flags or 1))
        }
    }

    /**
     * Composable that represents content UI.
     */
    private fun stateContent(
        model: InitViewModel,
        modifier: Modifier,
        code: Composer,
        flags: Int
    ) {
        // A separate restart group lets progress updates recompose only this content, not the
        // whole page layout.
        val composer = code.startRestartGroup(1487285909)

        // update and show data according to state
        val pState = UiComposer(composer).call { model.progressState().collectAsState() }
        // Copies the current state on each composition into pageState(), which the LaunchedEffect
        // in screenContent reads to detect Done.
        pageState().set(pState.value)

        val logger = LogCategory.default
        if (logger.minPriority.priority <= LogLevel.DEBUG.priority) {
            Logger4.d(null, LogFormatter.format(logger, null), "Content(), progress: ${pState.value}")
        }

        val pStateData = pState.value
        // Progress draws the progress view, Done draws a loading view with the loading text, and
        // Error draws the error view with its error.
        when (pStateData) {
            is PageState.Progress -> {
                composer.startReplaceableGroup(-227155243)
                PageStateViews.ProgressContent(
                    pStateData,
                    modifier,
                    false,
                    composer,
                    (flags and 0x70) or 8,
                    4
                )
                composer.endReplaceableGroup()
            }

            is PageState.Done -> {
                composer.startReplaceableGroup(-227155067)
                PageStateViews.LoadingContent(
                    modifier,
                    StringWrapper.Resource(R.string.loading),
                    100,
                    false,
                    composer,
                    ((flags shr 3) and 0xe) or 0x180,
                    8
                )
                composer.endReplaceableGroup()
            }

            is PageState.Error -> {
                composer.startReplaceableGroup(-227154840)
                PageStateViews.ErrorContent(
                    pStateData.error(),
                    modifier,
                    null,
                    null,
                    composer,
                    (flags and 0x70) or 8,
                    12
                )
                composer.endReplaceableGroup()
            }

            else -> {
                // Opens and closes an empty group, so every branch contributes exactly one group.
                composer.startReplaceableGroup(-227154681)
                composer.endReplaceableGroup()
            }
        }

        // final actions
        composer.endRestartGroup()?.updateScope { code1, _ ->
            stateContent(model, modifier, code1, updateChangedFlags(flags or 1))
        }
    }

    /**
     * The page is enabled whatever the two flags are.
     */
    override fun isEnabled(first: Boolean, second: Boolean): Boolean {
        return true
    }

    /**
     * Bridges the shared init task to the UI: it acts as the task's progress listener and drives
     * the state flow that the page collects.
     */
    class InitViewModel : EventViewModel(),
        InitTask.Listener {

        /**
         * Holds the most recent progress update, so onMessage can redraw with its text.
         */
        private var lastUpdate: ProgressUpdate? = null

        /**
         * The task comes from AppCore's init manager instead of being created here, so its state
         * may already be past NO_STATE when this model is built.
         */
        private var task = AppCore.get()
            .initManager()
            .initProcessInstance

        /**
         * Starts in Progress, so updateProgress accepts callbacks from the beginning.
         */
        private val progress =
            ProgressStateFlow<Unit>(
                PageState.Progress()
            )

        init {
            // Runs on the background dispatcher inside viewModelScope, so the state collection
            // below lasts until the model's scope is cancelled.
            viewModelScope.launch(WorkDispatchers.background()) {
                // show loading
                progressState().setProgress()

                // start task if not yet started
                when (task.state().value) {
                    InitTask.State.NO_STATE -> {
                        // Only NO_STATE triggers a start. A running or finished task is observed,
                        // not restarted.
                        task.start()
                    }

                    else -> {}
                }

                // listen to task progress
                task.progressHandler()?.addListener(this@InitViewModel)

                // listen to state and propagate progress
                task.state().collect {
                    val logger = LogCategory.default
                    if (logger.minPriority.priority <= LogLevel.DEBUG.priority) {
                        Logger4.d(null, LogFormatter.format(logger, null), "state changed to $it")
                    }
                    when (it) {
                        InitTask.State.FINISHED_OK -> {
                            // propagate state to UI
                            progressState().setResult(Unit)

                            // notify page about finished init
                            sendEvent(InitFinished)
                        }

                        InitTask.State.FINISHED_FAIL -> {
                            // Falls back to PageError.create(0) when the task has no result of its
                            // own.
                            progressState().setError(
                                task.getResult() ?: PageError.create(0)
                            )
                        }

                        else -> {}
                    }
                }
            }
        }

        /**
         * Returns once the state has left Progress, so late callbacks cannot overwrite Done or
         * Error. The percentage falls back to 0 without a handler. The text is "" when there is no
         * stored update, its resource id is 0, or the lookup returns null.
         */
        private fun updateProgress() {
            if (progress.currentState() !is PageState.Progress) return

            progress.setProgress(
                task.progressHandler()?.progress()?.toInt() ?: 0,
                lastUpdate?.let {
                    it.textResId()
                        .takeIf { it != 0 }
                        ?.let {
                            ResourceTexts.getString(it) ?: ""
                        }
                } ?: ""
            )
        }

        /**
         * Stores the update first, because updateProgress reads lastUpdate for the text.
         */
        override fun onProgress(update: ProgressUpdate) {
            lastUpdate = update
            updateProgress()
        }

        /**
         * The text and diff are ignored. Only the percentage and the stored update's text are
         * redrawn.
         */
        override fun onMessage(text: CharSequence, diff: Int) {
            updateProgress()
        }

        /**
         * The same flow instance serves the page's collection and this model's own state changes.
         */
        fun progressState(): ProgressStateFlow<Unit> {
            return progress
        }
    }

    /**
     * A singleton event, sent on each FINISHED_OK state emission.
     */
    object InitFinished : PageEvent
}
