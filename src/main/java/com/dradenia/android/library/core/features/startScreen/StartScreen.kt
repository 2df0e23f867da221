/*
 * Shows the launch screen. It installs the system splash screen and, when that splash is ready to
 * leave, reads the view model's active page to pick a path: go straight to the main activity, lay
 * a Compose loading panel over the splash, drop the splash at once, or animate the splash icon to
 * a position the page supplies. After the splash is gone, the activity's own Compose content draws
 * the active page and starts the main activity on an Exit event. The splash callback and the
 * content share state only through the view model's activePage, splashVisible and splashRemoved
 * flows. The splash is installed before super.onCreate and setContent.
 */
package com.dradenia.android.library.core.features.startScreen

import android.animation.Animator
import android.animation.AnimatorSet
import android.animation.ArgbEvaluator
import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.content.res.Resources
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.animation.AccelerateDecelerateInterpolator
import android.widget.FrameLayout
import androidx.activity.compose.BackHandler
import androidx.activity.compose.setContent
import androidx.activity.viewModels
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.unit.dp
import androidx.core.animation.doOnEnd
import androidx.core.animation.doOnStart
import androidx.core.splashscreen.SplashScreen
import androidx.core.splashscreen.SplashScreen.Companion.installSplashScreen
import androidx.core.splashscreen.SplashScreenViewProvider
import androidx.core.view.children
import androidx.lifecycle.lifecycleScope
import com.dradenia.android.library.core.R
import kotlin.math.roundToInt
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.distinctUntilChangedBy
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.job
import kotlinx.coroutines.launch
import o.AppCore
import app.AppLog
import o.AppStartup
import app.LicenseScreen as AppTheme
import o.ClassNames
import o.CoreActivity
import o.CustomActivity
import app.DisplayUtils as Dimens
import o.LogLevel
import o.ObserveEvents
import o.PlatformInfo
import o.ResourceUtils as ResourcesHelper
import app.StartupPage as StartPage
import app.StartScreenViewModel
import app.SystemBarsColors
import o.TaskState
import o.Label as TextLabel
import o.UiEvent
import o.UiText
import o.LogCategory
import o.LogFormatter
import app.Logger4

class StartScreen : CoreActivity() {

    /**
     * Activity-scoped view model, created lazily on first access; navigator() and pages() both
     * return this same instance.
     */
    val pages by viewModels<StartScreenViewModel>()

    /** The model of the start pages, which moves to the next page. */
    fun navigator(): StartScreenViewModel = pages

    fun pages(): StartScreenViewModel = pages

    /**
     * Recomputed from resources on every read. Every bar uses the splash background color and the
     * same dark-icon flag, so the bars match the splash until a page supplies its own colors.
     */
    override val defaultSystemBarsColors get() = SystemBarsColors(
        statusBarColor = ResourcesHelper.getColor(R.color.splash_screen_background_color),
        statusBarDarkIcons = ResourcesHelper.getBool(R.bool.splash_screen_system_bars_dark_icons),
        bottomNavigationBarColor = ResourcesHelper.getColor(R.color.splash_screen_background_color),
        bottomNavigationBarDarkIcons = ResourcesHelper.getBool(R.bool.splash_screen_system_bars_dark_icons),
        sideNavigationBarColor = ResourcesHelper.getColor(R.color.splash_screen_background_color),
        sideNavigationBarDarkIcons = ResourcesHelper.getBool(R.bool.splash_screen_system_bars_dark_icons),
    )

    override fun onCreate(savedInstanceState: Bundle?) {
        // log initialization
        AppLog.get()
            .log("${ClassNames.of(this)}, onCreate()")

        // The bundle is null on a first launch and is handed to AppStartup before the splash is
        // installed.
        AppStartup.restoreState(savedInstanceState)

        installSplashScreen()
            .setOnExitAnimationListener(object : SplashScreen.OnExitAnimationListener {
                // Once this listener is set, the splash view stays on screen until
                // splashScreenViewProvider.remove() is called, so each branch that finishes the
                // splash calls it.
                override fun onSplashScreenExit(splashScreenViewProvider: SplashScreenViewProvider) {
                    AppLog.get()
                        .log(
                            "${ClassNames.of(this@StartScreen)}, onCreate(), splash screen exited",
                        )
                    // Runs in the activity's lifecycle scope. Branches that finish the splash
                    // cancel this coroutine's own job, which also stops the collect below.
                    lifecycleScope.launch {
                        // nothing to show, continue directly to the main activity
                        if (pages.activePage.value == null) {
                            val logger = LogCategory.default
                            // Logs only when the default category's minimum priority is DEBUG or
                            // lower.
                            if (logger.minPriority.priority <= LogLevel.DEBUG.priority) {
                                Logger4.d(
                                    null,
                                    LogFormatter.format(logger, null),
                                    "onCreate(), no 'activePage', forwarding home",
                                )
                            }
                            // The null check runs once, before collecting. If no page exists at
                            // this moment, the app goes home and nothing is collected.
                            startMainActivity()
                            return@launch
                        }

                        // Captured so that callbacks running outside this coroutine, such as the
                        // LaunchedEffect and the animator end listener, can cancel the collecting
                        // job.
                        val scope = this
                        // A page passes only when its class's superclass differs from the previous
                        // page's. A following page whose class shares that superclass is skipped.
                        pages.activePage
                            .filterNotNull()
                            .distinctUntilChangedBy { it.javaClass.superclass }
                            .collect { page ->
                                val logger = LogCategory.default
                                if (logger.minPriority.priority <= LogLevel.DEBUG.priority) {
                                    Logger4.d(
                                        null,
                                        LogFormatter.format(logger, null),
                                        "onCreate(), 'activePage' changed: $page",
                                    )
                                }
                                // The splash view is cast to FrameLayout, so any other view type
                                // throws a ClassCastException here.
                                val layout = splashScreenViewProvider.view as FrameLayout

                                // show loading content over the splash screen
                                if (page is StartPage.Loading) {
                                    // Starts fully transparent so it can be faded in later.
                                    val composeView = ComposeView(this@StartScreen)
                                    composeView.alpha = 0f
                                    composeView.setContent {
                                        AppTheme(true) {
                                            // Reads activePage again inside the composition, so
                                            // progress keeps updating after this emission has been
                                            // handled. If the page is no longer Loading, taskState
                                            // is null.
                                            val activePage by pages.activePage.collectAsState()
                                            val taskState = (activePage as? StartPage.Loading)
                                                ?.taskState
                                                ?.collectAsState()
                                                ?.value
                                            // Progress shows its message and percentage. Any other
                                            // state, including null, shows the loading string with
                                            // progress 100, which is a full bar.
                                            if (taskState is TaskState.Progress) {
                                                LoadingContent(
                                                    UiText.Plain(taskState.message.toString()),
                                                    taskState.progress,
                                                )
                                            } else {
                                                LoadingContent(UiText.Resource(R.string.loading), 100)
                                            }
                                            // Keyed on taskState, so it reruns on each state
                                            // change. On Done it removes the splash, marks it
                                            // hidden and removed, and ends the collection.
                                            LaunchedEffect(taskState) {
                                                if (taskState is TaskState.Done) {
                                                    splashScreenViewProvider.remove()
                                                    pages.splashVisible.value = false
                                                    pages.splashRemoved.value = true
                                                    scope.coroutineContext.job.cancel()
                                                }
                                            }
                                        }
                                    }
                                    val params = FrameLayout.LayoutParams(
                                        ViewGroup.LayoutParams.WRAP_CONTENT,
                                        ViewGroup.LayoutParams.WRAP_CONTENT,
                                    )
                                    // Pins the panel to the bottom center of the splash.
                                    params.gravity = Gravity.BOTTOM or Gravity.CENTER_HORIZONTAL
                                    // Scaled by the exact density and rounded afterwards, e.g.
                                    // 2.625 gives about 137 px.
                                    params.bottomMargin =
                                        (Resources.getSystem().displayMetrics.density * 52).roundToInt()
                                    layout.addView(composeView, params)
                                    // With a system splash, child index 1 is taken as the icon. It
                                    // fades out and is removed, and the panel fades in only if the
                                    // splash is still visible. This keeps the panel hidden if Done
                                    // already removed the splash.
                                    if (PlatformInfo.hasSystemSplash) {
                                        // fade out the splash icon first, then show the loading content
                                        val splashIcon = layout.children.toList()[1]
                                        splashIcon.animate().alpha(0f).withEndAction {
                                            layout.removeView(splashIcon)
                                            if (pages.splashVisible.value) {
                                                composeView.animate().alpha(1f)
                                            }
                                        }
                                        // Ends handling of this emission only; collect keeps
                                        // waiting for the next page.
                                        return@collect
                                    }
                                    // Without a system splash, the panel fades in right away.
                                    composeView.animate().alpha(1f)
                                    return@collect
                                }

                                // Pages that are neither Loading nor IconTransition end up here.
                                // Instant removes the splash at once and stops collecting, while
                                // any other kind leaves the splash as it is.
                                if (page !is StartPage.IconTransition) {
                                    if (page is StartPage.Instant) {
                                        splashScreenViewProvider.remove()
                                        pages.splashVisible.value = false
                                        pages.splashRemoved.value = true
                                        scope.coroutineContext.job.cancel()
                                    }
                                    return@collect
                                }

                                // animate the splash icon to its target position and fade out the rest
                                val animatorSet = AnimatorSet()
                                val animators = ArrayList<Animator>()
                                var iconView: View? = null
                                // If reading iconView throws NullPointerException, splashRemoved
                                // is set and the animation runs with no icon, fading only the
                                // background and the other children.
                                try {
                                    iconView = splashScreenViewProvider.iconView
                                } catch (e: NullPointerException) {
                                    pages.splashRemoved.value = true
                                }
                                // Animates the background from its current color to ARGB 0, which
                                // is fully transparent. The cast requires a ColorDrawable
                                // background.
                                val colorAnimator = ValueAnimator.ofObject(
                                    ArgbEvaluator(),
                                    (layout.background as ColorDrawable).color,
                                    0,
                                )
                                colorAnimator.addUpdateListener { animator ->
                                    layout.setBackgroundColor(animator.animatedValue as Int)
                                }
                                animators.add(colorAnimator)
                                // Fades every child except the icon. When iconView is null, minus
                                // removes nothing and filterNotNull drops nothing.
                                for (child in layout.children.minus(iconView).filterNotNull()) {
                                    animators.add(ObjectAnimator.ofFloat(child, View.ALPHA, 0f))
                                }
                                // Suspends until the page supplies the icon target. The fade
                                // animators are built but not started until then.
                                val position = page.iconPosition.await()
                                if (iconView != null) {
                                    // Centers the icon inside a 192 dp box at the target. For
                                    // example, at density 2 the box is 384 px, so a 288 px icon
                                    // gets an offset of 48 and lands at position.x + 48. The same
                                    // horizontal offset is reused for Y.
                                    val offset = (Dimens.dpToPx(192f) - iconView.width) / 2f
                                    val animatorX = ObjectAnimator.ofFloat(iconView, View.X, position.x + offset)
                                    animatorX.interpolator = AccelerateDecelerateInterpolator()
                                    animators.add(animatorX)
                                    val animatorY = ObjectAnimator.ofFloat(iconView, View.Y, position.y + offset)
                                    animatorY.interpolator = AccelerateDecelerateInterpolator()
                                    animators.add(animatorY)
                                }
                                // All animators start together with their default durations.
                                animatorSet.playTogether(animators)
                                // Clearing splashVisible at the start lets the page content apply
                                // its own system bar colors while the icon moves.
                                animatorSet.doOnStart {
                                    pages.splashVisible.value = false
                                }
                                // At the end, splashRemoved is set, and after a 100 ms pause the
                                // splash view is removed, the bar colors are refreshed and the
                                // collection is cancelled.
                                animatorSet.doOnEnd {
                                    pages.splashRemoved.value = true
                                    scope.launch {
                                        // wait a while before the splash is removed
                                        delay(100L)
                                        splashScreenViewProvider.remove()
                                        refreshSystemBarsColors()
                                        scope.coroutineContext.job.cancel()
                                    }
                                }
                                animatorSet.start()
                            }
                    }
                }
            })

        // Called only after the splash has been installed and its exit listener set.
        super.onCreate(savedInstanceState)

        // Draws nothing, and installs no back handler, until a page is active.
        setContent {
            AppTheme {
                val activePage by pages.activePage.collectAsState()
                val splashVisible by pages.splashVisible.collectAsState()
                val page = activePage
                if (page != null) {
                    BackHandler {
                        handleBackPress(CustomActivity.BackPressType.BACK_BUTTON)
                    }
                    // While the splash is visible, the default splash-matching colors stay in
                    // place, and the page's colors apply only after that.
                    if (!splashVisible) {
                        updateSystemBarsColors(page.systemBarsColors(this@StartScreen))
                    }
                    page.Content(this@StartScreen)
                }
                // An Exit event from the view model sends the user on to the main activity.
                ObserveEvents(pages) { event ->
                    if (event is Exit) {
                        startMainActivity()
                    }
                }
            }
        }
    }

    /**
     * Shows a label, a 16 dp gap and a progress bar. A positive progress draws a determinate bar
     * as a fraction of 100, so 40 gives 0.4. Zero or a negative value draws an indeterminate bar.
     */
    @Composable
    private fun LoadingContent(text: UiText, progress: Int) {
        Column(horizontalAlignment = Alignment.CenterHorizontally) {
            TextLabel(text)
            Spacer(modifier = Modifier.height(16.dp))
            if (progress > 0) {
                LinearProgressIndicator(
                    progress = progress / 100f,
                    trackColor = MaterialTheme.colorScheme.primary.copy(alpha = 0.25f),
                )
            } else {
                LinearProgressIndicator(
                    trackColor = MaterialTheme.colorScheme.primary.copy(alpha = 0.25f),
                )
            }
        }
    }

    /**
     * Every back press source exits the application, and true reports the press as handled.
     */
    override fun handleBackPress(source: CustomActivity.BackPressType): Boolean {
        // proceed when back press is detected
        AppCore.instance()
            .screens()
            .exitApplication(this)

        return true
    }

    /**
     * Reached when the splash exits with no active page and on an Exit event. It logs and then
     * delegates with both extra arguments null.
     */
    private fun startMainActivity() {
        AppLog.get()
            .log("StartScreen, startMainActivity()")
        AppStartup.startMainActivity(this, null, null)
    }

    /**
     * Always true for this screen.
     */
    override val isEdgeToEdge: Boolean get() {
        return true
    }

    /**
     * Event the view model sends to leave the start pages for the main activity.
     */
    object Exit : UiEvent
}
