package o

import android.app.Activity
import android.content.DialogInterface
import android.os.Handler
import android.os.Looper
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.ViewStub
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import app.Strings
import app.TextChecks
import com.dradenia.android.library.core.R
import com.google.android.material.floatingactionbutton.FloatingActionButton
import java.security.InvalidParameterException
import o.PanelContent.Res
import o.PanelContent.Text

/**
 * Helper class to handle state in loading views.
 *
 * @param baseView         container view for all custom states
 * @param containerView    basic view which will be shown inside container during regular state
 */
class LoadingSwitcher private constructor(
    baseView: ViewGroup?,
    containerView: View?
) {

    // base view
    private val baseView: ViewGroup
    // container view
    private val containerView: View
    // different layouts
    private val bottomPanelView: BottomPanel
    private var infoPanelView: InfoPanel? = null
    /**
     * The stub is inflated on first access only. Lazy keeps the inflated view, since the stub id
     * cannot be found again afterwards.
     */
    private val contentPanelLazy = lazy {
        (this.baseView.findViewById<View>(R.id.view_stub_fam_loading_switcher) as ViewStub)
            .inflate()
            .apply {
                // The panel is hidden right after inflation, so merely requesting it never makes
                // it visible.
                ViewAnimator.hide(this)
            } as ContentPanel
    }
    private val contentPanelView: ContentPanel
        get() {
            return contentPanelLazy.value
        }

    // progress specific views
    private val progressLayout: ViewGroup
    private val progressIcon: ImageView
    private val progressTitle: TextView
    private val progressBar: ProgressBar
    private val progressRight: TextView
    private val fab: FloatingActionButton

    // handler
    private val handler = Handler(Looper.getMainLooper())

    // handler action
    private var pendingRunnable: Runnable? = null

    /**
     * Constructor for activity.
     *
     * @param activity        basic activity
     * @param containerResId  resource ID for basic container
     */
    constructor(activity: BaseActivity, containerResId: Int) : this(
        activity.findViewById<ViewGroup>(R.id.frame_layout_loading_switcher),
        activity.findViewById<View>(containerResId)
    )

    /**
     * Constructor for view.
     *
     * @param parentView      basic parent view
     * @param containerResId  resource ID for basic container
     */
    constructor(parentView: View, containerResId: Int) : this(
        parentView.findViewById<ViewGroup>(R.id.frame_layout_loading_switcher),
        parentView.findViewById<View>(containerResId)
    )

    /**
     * Main constructor.
     */
    init {
        // check given parameters
        if (baseView == null) {
            // Construction fails at once when the layout lacks the switcher frame. Without it,
            // every later lookup on baseView would be impossible.
            throw InvalidParameterException("cannot initialize loading switcher")
        }
        if (containerView == null) {
            // The container id must resolve in the same activity or view that holds the switcher
            // frame.
            throw InvalidParameterException("cannot initialize View container")
        }

        // prepare views
        this.baseView = baseView
        // All progress views are looked up inside this group, so they must be nested in
        // view_group_progress.
        progressLayout = baseView.findViewById(R.id.view_group_progress)
        this.containerView = containerView

        // init progress views
        progressIcon = progressLayout.findViewById(R.id.image_view_progress_icon)
        progressTitle = progressLayout.findViewById(R.id.text_view_progress_title)
        // Max 100 matches the 1..100 range accepted by setLoadingProgress. The bar starts
        // indeterminate until a valid percent arrives.
        progressBar = progressLayout.findViewById<ProgressBar>(R.id.progress_bar).apply {
            this@apply.max = 100
            this@apply.isIndeterminate = true
        }
        progressRight = progressLayout.findViewById(R.id.text_view_progress_right)

        // init other views
        fab = baseView.findViewById(R.id.fab_loading_switcher)
        // The bottom panel is looked up eagerly, unlike the info and content panels, which come
        // from stubs.
        bottomPanelView = baseView.findViewById(R.id.bottom_panel_loading_switcher)
    }

    /**
     * Get [ContentPanel] instance that should be shown above regular content.
     */
    fun getContentPanel(): ContentPanel = contentPanelView

    /**
     * Get [BottomPanel] instance that should be shown above regular content.
     */
    fun getBottomPanel(): BottomPanel = bottomPanelView

    /**
     * Get [InfoPanel] instance that should be shown above regular content.
     */
    fun getInfoPanel(): InfoPanel {
        // The lock and null check make sure the stub is inflated once. After inflation the stub
        // leaves the hierarchy, so a second lookup of view_stub_panel_info would not find it.
        synchronized(this) {
            if (infoPanelView == null) {
                (baseView.findViewById<View>(R.id.view_stub_panel_info) as ViewStub).inflate()
                    .let { view ->
                        infoPanelView = view as InfoPanel
                    }
            }
            return infoPanelView!!
        }
    }

    // CONTAINER

    /**
     * Shows a container view without any additional state.
     *
     * @param animated should be changes animated or not.
     */
    @JvmOverloads
    fun showContainer(animated: Boolean = false) {
        // Nothing changes if the container is already shown. The check runs inside the post,
        // after any state change posted earlier.
        UiDispatcher.main.post {
            if (isContainerShown()) return@post

            // clean everything
            ViewCleaner.clear(baseView)
            ViewCleaner.clear(containerView)
            val context = baseView.context

            if (animated && context != null) {
                ViewAnimator.fadeOut(baseView, ViewProperty.ALPHA)
                ViewAnimator.show(containerView, ViewProperty.ALPHA)
            } else {
                ViewAnimator.hide(baseView)
                ViewAnimator.show(containerView)
            }
        }
    }

    /**
     * Showing info state (used by all [.showInfo] methods).
     *
     * @param animated should be changes animated or not.
     */
    private fun showInfoState(animated: Boolean) {
        // The first info state inflates the info panel. Progress is hidden before the shared
        // reset.
        ViewAnimator.show(getInfoPanel())
        ViewAnimator.hide(progressLayout)
        resetState(animated)
    }

    /**
     * Showing progress state (used by all [.showProgressLoading] methods.
     *
     * @param animated should be changes animated or not.
     */
    private fun showProgressState(animated: Boolean) {
        // This reads the field rather than calling getInfoPanel(), so the info stub is not
        // inflated just to be hidden. If the panel was never created, there is nothing to hide.
        infoPanelView?.let { ViewAnimator.hide(it) }
        ViewAnimator.show(progressLayout)
        resetState(animated)
    }

    /**
     * Reset basic state of views (everything is normal except this switcher).
     *
     * @param animated         should be changes animated or not
     */
    private fun resetState(animated: Boolean) {
        // clean views
        ViewCleaner.clear(baseView)
        ViewCleaner.clear(containerView)
        // The fab and bottom panel are hidden on every state change. Callers must set them again
        // after switching state.
        ViewAnimator.hide(fab)
        ViewAnimator.hide(bottomPanelView)

        // change among views
        if (animated) {
            ViewAnimator.show(baseView, ViewProperty.ALPHA)
            ViewAnimator.fadeOut(containerView, ViewProperty.ALPHA)
        } else {
            ViewAnimator.show(baseView)
            ViewAnimator.hide(containerView)
        }
    }

    /**
     * @return `true` if original container view is shown.
     */
    fun isContainerShown(): Boolean {
        // The regular state means both conditions hold at once: baseView is hidden and
        // containerView is shown.
        return ViewAnimator.isHidden(baseView) && ViewAnimator.isShown(containerView)
    }

    /**
     * @return `true` if [InfoPanel] is shown.
     */
    fun isInfoPanelShown(): Boolean {
        val infoPanel = infoPanelView
        // The field is copied once, so the null check and the visibility test refer to the same
        // panel. The panel may still be marked visible inside a hidden baseView, so a shown
        // container overrides it.
        return infoPanel != null && ViewAnimator.isShown(infoPanel) && !isContainerShown()
    }

    /**
     * @return `true` if progress view is visible.
     */
    fun isProgressVisible(): Boolean {

        // basic view group must be visible, progress layout must be visible too
        return ViewAnimator.isShown(baseView)
                && ViewAnimator.isShown(progressLayout)
    }

    /**
     * Executes pending Runnable if it exists.
     */
    fun flushPending(): Boolean {
        // The field is cleared and the queued callback removed before running, so the action runs
        // exactly once, now and not again later. Returns false when nothing is pending.
        pendingRunnable?.let {
            pendingRunnable = null
            handler.removeCallbacks(it)
            it.run()
            return true
        }
        return false
    }

    /**
     * Post [action] with corresponding delay.
     *
     * @param delay       delay to execute [action] on
     * @param action      a function to execute
     */
    fun post(delay: Delays.Delay, action: () -> Unit) {
        // update pending runnable
        Runnable {
            // Each post replaces pendingRunnable. An earlier runnable stays queued in the handler
            // but is no longer reachable by flushPending.
            action()
            // The field is cleared after the action, so a later flushPending does not run it a
            // second time.
            pendingRunnable = null
        }
            .apply { pendingRunnable = this }
            .let { handler.postDelayed(it, delay.millis()) }
    }

    /**
     * Show simple loading with basic title (Loading...).
     *
     * @param animated   should be changes animated or not
     */
    @JvmOverloads
    fun showLoading(animated: Boolean = false) {
        showLoading(Strings.get(R.string.loading), animated)
    }

    /**
     * Show simple loading title.
     *
     * @param title    displayed title
     * @param animated should be changes animated or not
     */
    fun showLoading(
        title: CharSequence = Strings.get(R.string.loading),
        animated: Boolean = false
    ) {
        // An icon id of -1 hides the icon, because only ids above 0 are shown.
        showProgressLoading(-1, title, animated = animated)
    }

    /**
     * Show progress loading with initial progress.
     *
     * @param iconResId   resource ID for icon
     * @param title        loading title
     * @param titleGravity gravity of progress title
     * @param animated      should be changes animated or not
     */
    @JvmOverloads
    fun showProgressLoading(
        iconResId: Int = -1,
        title: CharSequence = Strings.get(R.string.loading),
        titleGravity: Int = Gravity.CENTER,
        animated: Boolean = false
    ) {
        // post to view
        if (isProgressVisible()) return

        // If progress is already visible the call is ignored, so a new title, icon or gravity is
        // not applied. Use setLoadingProgress to change text while loading.
        UiDispatcher.main.post {

            // disable icon if not visible
            if (iconResId > 0) {
                progressIcon.setImageResource(iconResId)
                ViewAnimator.show(progressIcon)
            } else {
                ViewAnimator.hide(progressIcon)
            }

            // set text for title and hide other views
            progressTitle.text = title
            progressTitle.gravity = titleGravity

            // change to progress state
            showProgressState(animated)
        }
    }

    /**
     * Sets loading progress to view.
     *
     * @param percent percent in progress
     * @param title    title for progress TextView if valid
     * @param right    right title for progress TextView if valid
     */
    @JvmOverloads
    fun setLoadingProgress(
        percent: Int,
        title: CharSequence? = null,
        right: CharSequence? = null
    ) {
        // This is posted without checking visibility, so values also update while progress is
        // hidden.
        UiDispatcher.main.post {
            // update text
            if (TextChecks.hasText(title)) {
                progressTitle.text = title
            }

            // update number
            if (percent in 1..100) {
                // update progress bar if needed
                progressBar.apply {
                    // The bar switches to determinate on the first valid percent and stays so
                    // until an out-of-range value arrives.
                    if (this.isIndeterminate) {
                        this.isIndeterminate = false
                    }
                    this.progress = percent
                }

                // update right if needed
                if (right != null && !right.isBlank()) {
                    // With right "2/5" and percent 40, this shows "2/5 | 40 %".
                    progressRight.text = "$right | $percent %"
                } else {
                    // A null or blank right gives only the number, e.g. "40 %".
                    progressRight.text = "$percent %"
                }
            } else {
                // Any percent outside 1..100, such as 0, -1 or 101, returns the bar to
                // indeterminate. Both the progress value and the right text keep their last
                // values.
                progressBar.apply {
                    if (!this.isIndeterminate) {
                        this.isIndeterminate = true
                    }
                }
            }
        }
    }

    /**
     * Show a state with information.
     *
     * @param iconResId  resource ID for icon that needs to be shown
     * @param title       title of show state
     * @param message     message of show state
     * @param buttonTitle title of button (if empty, button won't be shown)
     * @param buttonAction action that should be executed on button click
     * @param animated    change state in animated way
     */
    @JvmOverloads
    fun showInfo(
        iconResId: Int,
        title: PanelContent,
        message: PanelContent? = null,
        buttonTitle: CharSequence = "",
        buttonAction: Runnable? = null,
        animated: Boolean = false,
        footer: PanelContent? = null
    ) {
        // getInfoPanel() runs inside the post, so a first call inflates the info stub at that
        // point.
        UiDispatcher.main.post {
            // prepare contentPanel view
            getInfoPanel().setContent(
                iconResId,
                title,
                message,
                footer
            )

            // show correct state
            showActionState(
                buttonTitle,
                buttonAction,
                animated
            )
        }
    }

    /**
     * Show a state with information.
     *
     * @param content     content for the icon that needs to be shown
     * @param title       title of show state
     * @param message     message of show state
     * @param buttonTitle title of button (if empty, button won't be shown)
     * @param buttonAction action that should be executed on button click
     * @param animated    change state in animated way
     */
    @JvmOverloads
    fun showInfo(
        content: Any,
        title: PanelContent,
        message: PanelContent? = null,
        buttonTitle: CharSequence = "",
        buttonAction: Runnable? = null,
        animated: Boolean = false,
        footer: PanelContent? = null
    ) {
        UiDispatcher.main.post {
            // prepare contentPanel view
            getInfoPanel().setContent(
                PanelIcon.from(content, { TintValue.Default }),
                title,
                message,
                footer
            )

            // show correct state
            showActionState(
                buttonTitle,
                buttonAction,
                animated
            )
        }
    }

    /**
     * Show a state with information.
     *
     * @param iconResId         resource ID for icon that needs to be shown
     * @param title             title of show state
     * @param message           message of show state
     * @param buttonTitle       title of button
     * @param buttonGravity     [MinimumScale] passed to the info panel
     */
    fun showInfo(
        iconResId: Int,
        title: PanelContent,
        message: PanelContent? = null,
        buttonTitle: PanelContent? = null,
        buttonGravity: MinimumScale = MinimumScale.Default
    ) {
        UiDispatcher.main.post {
            // prepare contentPanel view
            getInfoPanel().setContent(iconResId, title, message, buttonTitle, buttonGravity)

            // show correct state
            showActionState(
                "",
                null,
                false
            )
        }
    }

    /**
     * Shows information and action button.
     *
     * @param buttonTitle title for button, empty for no show
     * @param buttonAction action to be executed on button click
     * @param animated should be a change animated or not
     */
    private fun showActionState(
        buttonTitle: CharSequence,
        buttonAction: Runnable?,
        animated: Boolean
    ) {
        // prepare view
        showInfoState(animated)

        // prepare button if valid
        if (!buttonTitle.isBlank() && buttonAction != null) {
            // The button is set only when the title is not blank and an action is given. Otherwise
            // the bottom panel stays hidden, as resetState left it.
            bottomPanelView.setButton(
                -1,
                buttonTitle
            ) {
                buttonAction.run()
                false
            }
        }
    }

    /**
     * Shows empty information.
     */
    @JvmOverloads
    fun showInfoNoData(footer: PanelContent? = null) {
        // The named animated argument selects the Int overload that takes an animation flag.
        showInfo(
            R.drawable.ill_empty,
            Res(R.string.nothing_here_yet),
            footer = footer,
            animated = true
        )
    }

    /**
     * Show success state with default values.
     */
    @JvmOverloads
    fun showInfoOk(footer: PanelContent? = null) {
        showInfo(
            R.drawable.ill_success,
            Res(R.string.process_successful),
            footer = footer,
            animated = true
        )
    }

    /**
     * Show problem state with default values.
     */
    @JvmOverloads
    fun showInfoProblem(footer: PanelContent? = null) {
        showInfo(
            R.drawable.ill_warning,
            Res(R.string.problem_whoops),
            footer = footer,
            animated = true
        )
    }

    /**
     * Add an action button with default resource plus icon.
     */
    fun setFabButton(colorResId: Int, listener: View.OnClickListener) {
        setFabButton(
            colorResId,
            R.drawable.ic_add,
            listener
        )
    }

    /**
     * Add an action button.
     *
     * @param colorResId resource ID for color
     * @param iconResId  resource ID for icon
     * @param listener    on click listener for button
     */
    fun setFabButton(
        colorResId: Int,
        iconResId: Int,
        listener: View.OnClickListener
    ) {
        // tint view and set icon
        ViewAnimator.tint(fab, colorResId)
        fab.setOnClickListener(listener)
        // The icon is always tinted with the primary color. colorResId only affects the fab
        // itself.
        fab.setImageResource(iconResId)
        fab.imageTintList = android.content.res.ColorStateList.valueOf(ThemeColors.primary())
    }

    /**
     * Special type of info panel that should display information about error.
     *
     * @param result result that will be displayed
     */
    fun showError(result: ErrorResult) {
        // toString() turns the title and message into plain strings, so any spans on them are
        // dropped.
        showInfo(
            result.icon,
            Text(ErrorMessages.title(result).toString()),
            Text(ErrorMessages.message(result).toString()),
            result.text(),
            result.action()
        )
    }


    // The forms in which the screens call the switcher (written for them; each runs through the
    // states above).

    /** Constructor for any activity. */
    constructor(activity: Activity, containerResId: Int) : this(
        activity.findViewById<ViewGroup>(R.id.frame_layout_loading_switcher),
        activity.findViewById<View>(containerResId)
    )

    /** The container view. */
    fun getContainer(): View = containerView

    val isContentShown: Boolean
        get() = isContainerShown()

    fun isContentVisible(): Boolean = isContainerShown()

    fun getIsLoading(): Boolean = isProgressVisible()

    fun isShowingPanel(): Boolean = isProgressVisible()

    @JvmOverloads
    fun showContent(animated: Boolean = false) = showContainer(animated)

    fun displayContent() = showContainer()

    fun hideLoading() = showContainer()

    fun hide() = showContainer()

    fun show() = showContainer()

    fun setLoading() = showLoading()

    fun setLoading(loading: Boolean) = if (loading) showLoading() else showContainer()

    fun setLoadingVisible(visible: Boolean) = setLoading(visible)

    /** Leaves what is shown for the loading state while the screen's work runs. */
    fun dismissAll() = showLoading()

    /** Title of the loading state. */
    fun setText(text: CharSequence) = UiDispatcher.main.post { progressTitle.text = text }

    fun setProgress(progress: Int, text: CharSequence) = setLoadingProgress(progress, text)

    fun showProgress(progress: Int, text: CharSequence) {
        showProgressLoading(title = text)
        setLoadingProgress(progress, text)
    }

    /** Bottom panel, for its buttons. */
    val buttonsView: BottomPanel
        get() = bottomPanelView

    /** Error state of the failure [item]. */
    fun showError(item: EmptyStateItem) = showError(item.result)

    /** Bottom panel, for its buttons. */
    fun getPanel(): BottomPanel = getBottomPanel()

    @JvmOverloads
    fun showInfo(iconResId: Int, title: CharSequence?, message: CharSequence? = null, animated: Boolean = false) =
        showInfo(iconResId, Text(title ?: ""), message?.let { Text(it) }, animated = animated)

    /** Fills the info panel without showing it. */
    fun setInfo(iconResId: Int, title: CharSequence?, message: CharSequence?) =
        getInfoPanel().setContent(iconResId, Text(title ?: ""), message?.let { Text(it) }, null)

    @JvmOverloads
    fun showEmpty(iconResId: Int, title: CharSequence?, message: CharSequence? = null) =
        showInfo(iconResId, title, message)

    fun showEmpty(iconResId: Int, title: UiText, message: UiText = UiText.Plain("")) =
        showInfo(iconResId, title.get(baseView.context), message.get(baseView.context))

    fun showEmpty(iconResId: Int, title: EmptyText.Text, message: EmptyText.Text) =
        showInfo(iconResId, title.resolve(baseView.context), message.resolve(baseView.context))

    fun setEmptyContent(iconResId: Int, title: CharSequence?, message: CharSequence?) =
        showEmpty(iconResId, title, message)

    fun showItem(item: EmptyStateItem) = showInfo(item.getImage(), item.getTitle(), item.getSubtitle())

    fun showEmpty(item: EmptyStateItem) = showItem(item)

    /** The empty state [item]: its image, its title (its message when it has none) and subtitle. */
    fun showEmptyState(item: EmptyStateItem) =
        showInfo(item.getImage(), item.getTitle().ifEmpty { item.message }, item.getSubtitle())

    fun showEmptyState(error: ErrorResult) = showError(error)

    /** Info state with a button titled [buttonText] that runs [buttonListener]. */
    fun showEmptyDetails(iconResId: Int, title: CharSequence?, message: CharSequence?,
                         buttonText: CharSequence?, buttonListener: View.OnClickListener?, animated: Boolean) =
        showInfo(iconResId, Text(title ?: ""), message?.let { Text(it) }, buttonText ?: "",
            buttonListener?.let { Runnable { it.onClick(bottomPanelView) } }, animated)

    @JvmOverloads
    fun showMessage(message: CharSequence, animated: Boolean = false) =
        showInfo(-1, Text(""), Text(message), animated = animated)

    fun showError(message: CharSequence?) = showInfo(-1, Text(""), Text(message ?: ""), animated = false)

    fun showError(error: Throwable) = showError(error.message ?: error.toString())

    fun showErrorText(message: CharSequence?) = showError(message)

    fun displayError(message: CharSequence?) = showError(message)

    /** Info state; [isClickable] lets its panel take clicks. */
    fun show(iconResId: Int, title: CharSequence?, message: CharSequence?, isClickable: Boolean) {
        showInfo(iconResId, title, message)
        getInfoPanel().isClickable = isClickable
    }

    /** Hides every state and sets the [gravity] of the texts of the states. */
    fun resetState(gravity: Int = Gravity.CENTER) {
        progressTitle.gravity = gravity
        getInfoPanel().gravity = gravity
        ViewAnimator.hide(baseView)
        ViewAnimator.hide(containerView)
    }

    /** Buttons of the info panel, by their kind ([DialogInterface.BUTTON_POSITIVE] ...). */
    val dialog: ActionSheet.Buttons by lazy {
        ActionSheet.Buttons(LinearLayout(this.baseView.context).also {
            it.gravity = Gravity.END
            getInfoPanel().addView(it)
        })
    }

    /** Action button at [index] of the info panel, with the icon [iconResId] (0 keeps it). */
    @JvmOverloads
    fun setAction(index: Int, iconResId: Int = 0, listener: View.OnClickListener? = null) {
        getInfoPanel().actionButton(index).apply {
            if (iconResId != 0) setImageResource(iconResId)
            visibility = View.VISIBLE
            setOnClickListener(listener)
        }
    }

    fun setAction(index: Int, iconResId: Int, action: () -> Unit) =
        setAction(index, iconResId, View.OnClickListener { action() })

    fun setAction(index: Int, action: () -> Unit) = setAction(index, 0, action)

    fun setButtonListener(index: Int, listener: View.OnClickListener) = setAction(index, 0, listener)

    /** Info state; the button [buttonTitle] (none when empty) runs [buttonAction]. */
    fun show(iconResId: Int, title: CharSequence?, message: CharSequence?, buttonTitle: CharSequence?,
             buttonAction: Runnable?, animated: Boolean) =
        showInfo(iconResId, Text(title?.toString() ?: ""), Text(message?.toString() ?: ""), buttonTitle ?: "", buttonAction, animated)

    /** A retry action in the info panel runs [action]. */
    fun setRetry(duration: Notifier.Duration, action: () -> Unit) =
        setAction(0, android.R.drawable.ic_popup_sync, action)

    /** A retry action in the info panel runs [action]. */
    fun setRetry(level: ErrorLogger.Level, action: () -> Unit) =
        setAction(0, android.R.drawable.ic_popup_sync, action)

    /** A retry action in the info panel runs [action] (the storage pages). */
    fun setRetry(duration: ErrorLogger.Duration, action: () -> Unit) =
        setAction(0, android.R.drawable.ic_popup_sync, action)

    /** The panel of buttons below the states (the storage pages' sign-in and back buttons). */
    val emptyView: BottomPanel
        get() = bottomPanelView

    /** Info state of plain texts. */
    fun showInfo(iconResId: Int, title: CharSequence, message: CharSequence, buttonTitle: CharSequence,
                 buttonAction: Runnable?, animated: Boolean) =
        showInfo(iconResId, Text(title), Text(message), buttonTitle, buttonAction, animated)

    /** Info state with the text [description]. */
    fun setDescription(description: CharSequence) = showInfo(0, Text(description), null, "")
}
