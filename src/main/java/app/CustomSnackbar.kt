/*
 * Shows short user messages either as a toast or as a custom bottom bar built on the Material
 * transient bar, choosing between them from each message's duration and action. Callers go through
 * the Notify helpers, which build a Params holding style, text, icons and action, then call
 * show(). show() posts work that resolves a BaseActivity and either hands the view to a Toast or
 * calls CustomSnackbar.make, which finds a host view group and adjusts margins after layout.
 * Notify keeps the most recently shown bar in one shared field so dismiss() can close it, and a
 * dismissal callback clears that field only for the same instance.
 */
package app
import o.StringUtils

import o.BaseActivity

import o.AppContext

import android.content.Context
import android.graphics.drawable.Drawable
import android.os.CountDownTimer
import android.os.Handler
import android.os.Message
import android.text.SpannableStringBuilder
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast
import androidx.coordinatorlayout.widget.CoordinatorLayout
import com.dradenia.android.library.core.R
import com.google.android.material.snackbar.BaseTransientBottomBar
import com.google.android.material.snackbar.ContentViewCallback
import java.io.File
import o.LogCategory
import o.LogFormatter
import o.LogLevel
import o.ErrorMessageFormatter as ProblemFormatter
import o.ErrorReporter
import o.ErrorResult as Problem
import o.AppStorage
import o.ColorUtils
import o.DrawableBuilder
import o.DrawableUtils
import o.ResourceUtils
import o.ScreenMetrics
import o.SpanUtils
import o.ThemeColors
import o.ViewEffects
import o.ViewVisibility
import android.graphics.drawable.InsetDrawable

/**
 * The constructor is private, so instances come only from make(), which supplies the host, the
 * inflated content and the fade callback.
 */
class CustomSnackbar private constructor(parent: ViewGroup, content: View, callback: SnackBarCallback) :
    BaseTransientBottomBar<CustomSnackbar>(parent, content, callback) {

    /**
     * Ignores the delay and duration the base bar passes in, and runs its own alpha fade on the
     * content view in both directions.
     */
    private class SnackBarCallback(private val content: View) : ContentViewCallback {
        /**
         * Makes the view visible at once before the fade-in, so the alpha animation starts from a
         * visible view.
         */
        override fun animateContentIn(delay: Int, duration: Int) {
            ViewEffects.showInstantly(content)
            ViewEffects.animateIn(content, View.ALPHA)
        }

        override fun animateContentOut(delay: Int, duration: Int) {
            ViewEffects.showInstantly(content)
            ViewEffects.animateOut(content, View.ALPHA)
        }
    }

    companion object {

        /**
         * Returns null, after reporting, when no host view group is found above the activity
         * content view; the caller then shows nothing.
         */
        fun make(activity: BaseActivity, params: Notify.Params, duration: Int): CustomSnackbar? {
            val parentView = findSuitableParent(activity.window.decorView.findViewById<View>(android.R.id.content)) ?: let {
                ErrorReporter.report("make($activity, $params, $duration), unable to get valid parent view")
                return null
            }
            // Declared before the bar exists so the click lambda below can capture it; by the time
            // the user taps, it holds the created bar and the tap dismisses it.
            var snackbar: CustomSnackbar? = null
            val content = params.createView(activity, Notify.Type.SNACK_BAR) { snackbar?.dismiss() }
            val callback = SnackBarCallback(content)
            val bar = CustomSnackbar(parentView, content, callback)
            snackbar = bar
            bar.setDuration(duration)
            // The content's parent is the bar's own container view, whose background and layout
            // params are adjusted here.
            val view = content.parent as? View
            if (view != null) {
                // Posted so the container has been measured; its width is needed to compute the
                // centering margin.
                view.post {
                    view.setBackgroundResource(R.drawable.var_empty)
                    if (view.layoutParams is FrameLayout.LayoutParams) {
                        val lp = view.layoutParams as FrameLayout.LayoutParams
                        // center the snackbar on screens wider than the maximal width
                        val extra = if (view.width > ScreenMetrics.MAX_WIDTH) (view.width - ScreenMetrics.MAX_WIDTH) / 2 else 0
                        // Example for the centering above: with a width of 1200 px and a MAX_WIDTH
                        // of 800 px, extra is 200 px, added to both side margins. Top-gravity bars
                        // are also pushed below the toolbar height plus triple padding; all others
                        // get 72 dp more bottom margin.
                        if (params.style.gravity() == Gravity.TOP) {
                            lp.gravity = params.style.gravity()
                            lp.setMargins(
                                lp.leftMargin + extra,
                                lp.topMargin + DimenUtils.getPixels(R.dimen.toolbar_default_height) + DimenUtils.getPixels(R.dimen.component_padding_triple),
                                lp.rightMargin + extra,
                                lp.bottomMargin
                            )
                        } else
                            lp.setMargins(lp.leftMargin + extra, lp.topMargin, lp.rightMargin + extra, (lp.bottomMargin + ScreenMetrics.dp(72f)).toInt())
                        view.layoutParams = lp
                    }
                }
            }
            content.parent
            return bar
        }

        // looks for a CoordinatorLayout or the activity content frame to host the snackbar
        private fun findSuitableParent(test: View?): ViewGroup? {
            // Walks up from the start view: a CoordinatorLayout wins at once, then the frame with
            // the content id; any other FrameLayout is remembered, so the highest one passed
            // becomes the fallback. A null start view ends the loop at once and yields null.
            var view = test
            var fallback: ViewGroup? = null
            do {
                if (view is CoordinatorLayout) return view
                if (view is FrameLayout) {
                    if (view.id == android.R.id.content) return view
                    fallback = view
                }
                view = if (view != null) view.parent as? View else null
            } while (view != null)
            return fallback
        }
    }

    object Notify {

        // snackbar shown last, for dismiss()
        private var shown: CustomSnackbar? = null

        /** Hides the snackbar shown last. */
        fun dismiss() {
            // Cleared even if nothing was shown; a later show() sets it again.
            shown?.dismiss()
            shown = null
        }

        /**
         * Failures while preparing or showing are logged at error level and not rethrown, so a
         * failed toast never breaks the caller.
         */
        fun showToast(toast: Toast) {
            try {
                // The handler wrapper is installed only when SdkLevels.exactlyNougatMr1 holds;
                // otherwise the toast is shown unchanged.
                if (SdkLevels.exactlyNougatMr1) showToastSafely(toast)
                toast.show()
            } catch (e: Exception) {
                val config = LogCategory.default
                if (config.minPriority.priority <= LogLevel.ERROR.priority) {
                    Logger4.e(e, LogFormatter.format(config, null), "show($toast)")
                }
            }
        }

        // wraps the internal toast handler, so a message for an already closed window does not crash
        private fun showToastSafely(toast: Toast) {
            try {
                // Reads the toast's private mTN object and its mHandler through reflection; if
                // either field is missing the non-null assertion throws, and the catch below only
                // logs, leaving the toast unwrapped.
                val tn = ReflectionUtils[toast, "mTN"]!!
                val handler = ReflectionUtils[tn, "mHandler"]!! as Handler
                // A Handler calls its mCallback first and skips its own dispatch when the callback
                // returns true, so routing every message through handleMessage lets one try/catch
                // cover all toast messages.
                ReflectionUtils.set(handler, "mCallback", Handler.Callback { handleMessage(handler, it) })
            } catch (e: Exception) {
                val config = LogCategory.default
                if (config.minPriority.priority <= LogLevel.ERROR.priority) {
                    Logger4.e(e, LogFormatter.format(config, null), "fixToastBug($toast)")
                }
            }
        }

        /**
         * Runs the handler's normal handling itself, swallowing only BadTokenException; any other
         * exception still propagates.
         */
        private fun handleMessage(handler: Handler, msg: Message): Boolean {
            try {
                handler.handleMessage(msg)
            } catch (e: WindowManager.BadTokenException) {
                // token invalid, ignored
            }
            // Returning true tells the Handler the message is handled, so it is not processed a
            // second time.
            return true
        }

        /**
         * Every problem that passes the filters is shown with Duration.LONG, which is above
         * MEDIUM, so it always goes the bar route, never a toast.
         */
        fun showProblem(problem: Problem) {
            if (problem.notifyType == Problem.NotifyType.DISABLED) {
                val config = LogCategory.default
                if (config.minPriority.priority <= LogLevel.DEBUG.priority) {
                    Logger4.d(null, LogFormatter.format(config, null), "problem($problem), notifyType == DISABLED")
                }
                return
            }
            // Problems with these two codes are shown only when their severity is INFO.
            if ((problem.severity != Problem.Severity.INFO) && (problem.code == 10600 || problem.code == 10601)) {
                val config = LogCategory.default
                if (config.minPriority.priority <= LogLevel.DEBUG.priority) {
                    Logger4.d(null, LogFormatter.format(config, null), "problem($problem), code == `not notify`")
                }
                return
            }
            val config = LogCategory.default
            if (config.minPriority.priority <= LogLevel.DEBUG.priority) {
                Logger4.d(null, LogFormatter.format(config, null), "show($problem)")
            }
            // FATAL shares the ALERT style with ERROR; BASIC maps to WARNING.
            val style = when (problem.severity) {
                Problem.Severity.INFO -> Style.INFO
                Problem.Severity.BASIC -> Style.WARNING
                Problem.Severity.ERROR, Problem.Severity.FATAL -> Style.ALERT
            }
            val params = Params(style, Duration.LONG)
            params.text = ProblemFormatter.format(problem)
            // The action button is added only when both an icon id and an action exist; the icon
            // is tinted with the style's foreground color.
            if (problem.icon != 0 && problem.action() != null) {
                params.actionIcon = DrawableBuilder.create(problem.icon).tint(style.fgColor()).build()
                params.action = problem.action()
            }
            params.show()
        }

        @JvmOverloads
        fun showAlertRes(resId: Int, duration: Duration = Duration.SHORT) = showAlert(ResourceUtils.getString(resId), duration)

        @JvmOverloads
        fun showAlert(text: CharSequence, duration: Duration = Duration.SHORT) {
            val params = Params(Style.ALERT, duration)
            params.text = text
            params.show()
        }

        @JvmOverloads
        fun showInfoRes(resId: Int, duration: Duration = Duration.SHORT) = showInfo(ResourceUtils.getString(resId), duration)

        @JvmOverloads
        fun showInfo(text: CharSequence, duration: Duration = Duration.SHORT, top: Boolean = false) {
            val style = if (top) Style.INFO_TOP else Style.INFO
            val params = Params(style, duration)
            params.text = text
            params.show()
        }

        @JvmOverloads
        fun showWarningRes(resId: Int, duration: Duration = Duration.SHORT, top: Boolean = false) =
            showWarning(ResourceUtils.getString(resId), duration, top)

        @JvmOverloads
        fun showWarning(text: CharSequence, duration: Duration = Duration.SHORT, top: Boolean = false) {
            val style = if (top) Style.WARNING_TOP else Style.WARNING
            val params = Params(style, duration)
            params.text = text
            params.show()
        }

        fun notYetImplemented() = showWarningRes(R.string.not_yet_implemented)

        fun success() = showInfoRes(R.string.process_successful)

        fun failure() = showWarningRes(R.string.process_unsuccessful)

        fun cannotBeDoneNow() = showWarningRes(R.string.action_can_not_be_done_now_try_again_later, Duration.LONG)

        fun showInfoMedium(text: CharSequence) = showInfo(text, Duration.MEDIUM)

        fun notifyProblem(code: Int, text: CharSequence) = showProblem(Problem.create(code, message = text))

        fun notifyError(code: Int, text: CharSequence, cause: Throwable? = null) = showProblem(Problem.create(code, text, cause).apply { severity = Problem.Severity.ERROR })

        /**
         * Code -1 with empty text and a fresh exception as the cause, raised to ERROR so it shows
         * in the ALERT style.
         */
        fun notifyUnknownProblem() = showProblem(Problem.create(-1, "", Exception()).apply { severity = Problem.Severity.ERROR })

        fun connectionProblem() = showAlertRes(R.string.problem_with_internet_connection)

        fun notifyProblemWithFile(file: File, message: String?) = notifyProblemWithFile(file.absolutePath, message)

        /**
         * The new Exception serves only to give the warning log entry a stack trace of the caller.
         */
        fun notifyProblemWithFile(path: String, message: String?) {
            val cause = Exception()
            val config = LogCategory.default
            if (config.minPriority.priority <= LogLevel.WARN.priority) {
                Logger4.w(cause, LogFormatter.format(config, null), "notifyProblemWithFile($path, $message)")
            }
            // Throws if AppStorage.rootDir() returns null.
            val rootPath = AppStorage.rootDir()!!.absolutePath
            // Paths under the app root are shown relative to it, for example root /x/files and
            // path /x/files/a.txt give /a.txt; other paths are shown whole.
            val file = if (path.startsWith(rootPath)) path.substring(AppStorage.rootDir()!!.absolutePath.length) else path
            val msg = SpannableStringBuilder()
            msg.append(ResourceUtils.format(R.string.problem_with_file_X, file))
            if (StringUtils.isNotEmpty(message)) msg.append("\n\n").append(message)
            // The caller tag, when present, is appended after a blank line in a smaller span.
            val tag = Logger4.callerTag()
            if (StringUtils.isNotEmpty(tag)) {
                msg.append("\n\nTAG: ")
                SpanUtils.append(msg, tag, 0.8f, 0, 0)
            }
            val params = Params(Style.WARNING, Duration.LONG)
            params.text = msg
            // The warning icon gets a right inset of half the component padding to keep space
            // between icon and text, and is tinted with the theme error color instead of the style
            // color.
            params.icon = DrawableUtils.prepare(
                InsetDrawable(
                    DrawableBuilder.create(R.drawable.ic_warning).tint(ThemeColors.current.error).build(),
                    0, 0, DimenUtils.getPixels(R.dimen.component_padding_half), 0
                )
            )
            params.show()
        }

        /**
         * Collects everything a single message needs; show() reads these fields only when its
         * posted block runs, so changes made before then still take effect.
         */
        class Params @JvmOverloads constructor(
            val style: Style,
            val duration: Duration = Duration.SHORT,
            private val configure: ((Params) -> Unit)? = null
        ) {
            var action: Runnable? = null
            var progressDuration: Long = 0L
            var icon: Drawable? = null
            var actionIcon: Drawable? = null
            /**
             * Starts as the application context; show() replaces it with the current activity when
             * it is not a BaseActivity.
             */
            var context: Context = AppContext.context
            /**
             * Fixed from the style at construction; the configure lambda can change other fields
             * but not this one.
             */
            val bgColor: Int = style.bgColor()
            var text: CharSequence = ""

            /**
             * Property initializers above run first, so configure sees the defaults and may
             * override them.
             */
            init {
                configure?.invoke(this)
            }

            fun setIconRes(resId: Int) {
                icon = DrawableBuilder.create(resId).tint(style.fgColor()).build()
            }

            fun setActionIconRes(resId: Int) {
                actionIcon = DrawableBuilder.create(resId).tint(style.fgColor()).build()
            }

            /**
             * Posts the work with the given delay; every failure inside is logged, never thrown to
             * the caller. The Exception created here only supplies a stack trace to the debug log.
             */
            @JvmOverloads
            fun show(delay: Long = 0L) {
                val cause = Exception()
                val config = LogCategory.default
                if (config.minPriority.priority <= LogLevel.DEBUG.priority) {
                    Logger4.d(cause, LogFormatter.format(config, null), "show($delay), context: $context, duration: $duration, text: $text")
                }

                UiUtils.post(delay) {
                    // The resolved activity is stored back into context, so later shows of the
                    // same Params reuse it.
                    if (context !is BaseActivity) {
                        context = AppContext.currentActivity() ?: context
                    }
                    if (context !is BaseActivity) {
                        val config2 = LogCategory.default
                        if (config2.minPriority.priority <= LogLevel.WARN.priority) {
                            Logger4.w(
                                null, LogFormatter.format(config2, null),
                                "show($context, $text, $icon, $bgColor, $actionIcon, $action, $progressDuration, $duration), invalid context"
                            )
                        }
                        return@post
                    }
                    val activity = context as BaseActivity
                    try {
                        // A bar is used when both an action icon and an action are set, or the
                        // duration is LONG or XLONG; otherwise a toast. Example: text only with
                        // MEDIUM gives a toast; text only with LONG gives a bar.
                        val type = if (actionIcon != null && action != null || duration.ordinal > Duration.MEDIUM.ordinal) Type.SNACK_BAR else Type.TOAST
                        when (type) {
                            Type.TOAST -> Notify.showToast(toast(activity))
                            Type.SNACK_BAR -> {
                                // Bars are dropped with a warning when the activity is not
                                // visible, while toasts are still shown.
                                if (!activity.isActivityVisible()) {
                                    val config2 = LogCategory.default
                                    if (config2.minPriority.priority <= LogLevel.WARN.priority) {
                                        Logger4.w(
                                            null, LogFormatter.format(config2, null),
                                            "show($context, $text, $icon, $bgColor, $actionIcon, $action, $progressDuration, $duration), activity not visible"
                                        )
                                    }
                                    return@post
                                }
                                val snackbar = CustomSnackbar.make(activity, this, duration.millis().toInt())
                                // Clears the shared reference only if it still points at this bar,
                                // so dismissing an older bar does not forget a newer one.
                                snackbar?.addCallback(object : BaseTransientBottomBar.BaseCallback<CustomSnackbar>() {
                                    override fun onDismissed(transientBottomBar: CustomSnackbar?, event: Int) {
                                        if (shown === transientBottomBar) shown = null
                                    }
                                })
                                snackbar?.show()
                                // Set after show(), and also set to null when make() failed.
                                shown = snackbar
                            }
                        }
                    } catch (e: Exception) {
                        val config2 = LogCategory.default
                        if (config2.minPriority.priority <= LogLevel.ERROR.priority) {
                            Logger4.e(e, LogFormatter.format(config2, null), "show($delay)")
                        }
                    }
                }
            }

            private fun toast(context: Context): Toast {
                val toast = Toast(context)
                // A gravity of 0 means the style asks for no position, so the toast keeps its
                // default placement.
                if (style.gravity() != 0) toast.setGravity(style.gravity(), 0, 0)
                toast.view = createView(context, Type.TOAST)
                // Only SHORT maps to LENGTH_SHORT; MEDIUM and every other duration become
                // LENGTH_LONG.
                toast.duration = if (duration == Duration.SHORT) Toast.LENGTH_SHORT else Toast.LENGTH_LONG
                return toast
            }

            /**
             * Shared by both routes; the action button appears only for the bar type, so toasts
             * never show it.
             */
            fun createView(context: Context, type: Type, onClick: (() -> Unit)? = null): View {
                val layout = LayoutInflater.from(context).inflate(R.layout.toast_base, null)
                // The listener is set even when onClick is null; a tap then does nothing.
                layout.setOnClickListener { onClick?.invoke() }
                layout.background = DrawableBuilder.create(R.drawable.var_bg_dark).tint(bgColor).build()
                val textView: TextView = layout.findViewById(R.id.text_view_message)
                textView.text = text
                textView.setTextColor(ColorUtils.contrastColor(bgColor))
                icon?.let { textView.setCompoundDrawables(it, null, null, null) }
                val imageView = layout.findViewById<ImageButton>(R.id.button_action)
                // Tapping the action runs it and then the onClick handler, which in make()
                // dismisses the bar.
                if ((actionIcon != null) && (action != null) && (type == Type.SNACK_BAR)) {
                    imageView.setImageDrawable(actionIcon)
                    imageView.setOnClickListener {
                        action?.run()
                        onClick?.invoke()
                    }
                } else
                    ViewVisibility.hide(imageView)
                val progressBar = layout.findViewById<ProgressBar>(R.id.progress_bar)
                // The bar fills with elapsed time: max is the duration in milliseconds and each
                // 100 ms tick sets progress to elapsed time. Example: 3000 ms with 1000 ms left
                // gives progress 2000 of 3000.
                if (progressDuration > 0L) {
                    progressBar.isIndeterminate = false
                    progressBar.progress = 0
                    progressBar.max = progressDuration.toInt()
                    object : CountDownTimer(progressDuration, 100L) {
                        override fun onTick(millisUntilFinished: Long) {
                            progressBar.progress = (progressDuration - millisUntilFinished).toInt()
                        }

                        override fun onFinish() {}
                    }.start()
                } else ViewVisibility.hide(progressBar)
                return layout
            }
        }

        /**
         * The millisecond values drive both the bar duration and, by ordinal order, the
         * toast-or-bar choice in show().
         */
        enum class Duration(private val time: Long) {
            SHORT(2000L),
            MEDIUM(4000L),
            LONG(7000L),
            XLONG(10000L);

            fun millis() = time
        }

        enum class Type {
            TOAST, SNACK_BAR
        }

        /**
         * Colors are read from ThemeColors.current when the enum is first loaded and are kept from
         * then on; background alpha is 240, or 250 for the two background-colored styles.
         */
        enum class Style(private val bgColor: Int, private val fgColor: Int, private val gravity: Int) {
            ALERT(ColorUtils.withAlpha(ThemeColors.current.error, 240), ThemeColors.current.onPrimary, 0),
            INFO(ColorUtils.withAlpha(ThemeColors.current.highlight, 240), ThemeColors.current.onPrimary, 0),
            INFO_TOP(ColorUtils.withAlpha(ThemeColors.current.highlight, 240), ThemeColors.current.onPrimary, Gravity.TOP),
            WARNING(ColorUtils.withAlpha(ThemeColors.current.warning, 240), ThemeColors.current.onPrimary, 0),
            WARNING_TOP(ColorUtils.withAlpha(ThemeColors.current.warning, 240), ThemeColors.current.onPrimary, Gravity.TOP),
            SPECIAL(ColorUtils.withAlpha(ThemeColors.current.accent, 240), ThemeColors.current.onPrimary, 0),
            BOTTOM_BG_COLOR(ColorUtils.withAlpha(ThemeColors.current.background, 250), ThemeColors.current.textPrimary, 0),
            TOP_BG_COLOR(ColorUtils.withAlpha(ThemeColors.current.background, 250), ThemeColors.current.textPrimary, Gravity.TOP);

            fun bgColor() = bgColor

            fun fgColor() = fgColor

            fun gravity() = gravity
        }
    }
}
