package o

import android.content.Context
import android.graphics.Typeface
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.annotation.DrawableRes
import androidx.annotation.IdRes

/**
 * Switches a screen part between its content, a loading indicator and an info panel (icon,
 * title, text and action buttons). The content is the view with [contentId] inside [root]; the
 * loading and info views are built here and laid over it in the content's parent.
 */
class LoadingSwitcher(root: View, @IdRes contentId: Int) {

    private val content: View = root.findViewById(contentId)
        ?: throw IllegalArgumentException("No view with id $contentId in $root")
    private val context: Context = root.context

    private val loadingView: LinearLayout
    private val loadingText: TextView
    private val infoView: LinearLayout
    private val infoIcon: ImageView
    private val infoTitle: TextView
    private val infoText: TextView
    private val actions: LinearLayout

    private var isLoading = false

    init {
        val dp = context.resources.displayMetrics.density
        val pad = (16 * dp).toInt()

        loadingView = LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            gravity = Gravity.CENTER
            setPadding(pad, pad, pad, pad)
            addView(ProgressBar(context))
        }
        loadingText = TextView(context).apply { gravity = Gravity.CENTER }
        loadingView.addView(loadingText)

        infoView = LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            gravity = Gravity.CENTER
            setPadding(pad, pad, pad, pad)
        }
        infoIcon = ImageView(context)
        infoTitle = TextView(context).apply {
            gravity = Gravity.CENTER
            setTypeface(typeface, Typeface.BOLD)
        }
        infoText = TextView(context).apply { gravity = Gravity.CENTER }
        actions = LinearLayout(context).apply {
            orientation = LinearLayout.HORIZONTAL
            gravity = Gravity.CENTER
        }
        infoView.addView(infoIcon)
        infoView.addView(infoTitle)
        infoView.addView(infoText)
        infoView.addView(actions)

        // lay both panels over the content, in the same parent and with the same size
        val parent = content.parent as ViewGroup
        val index = parent.indexOfChild(content)
        val lp = content.layoutParams
        if (parent is FrameLayout || parent is androidx.constraintlayout.widget.ConstraintLayout) {
            parent.addView(loadingView, index + 1, ViewGroup.LayoutParams(lp))
            parent.addView(infoView, index + 2, ViewGroup.LayoutParams(lp))
        } else {
            // other parents place children one after another, so wrap the content in a frame
            parent.removeViewAt(index)
            val frame = FrameLayout(context)
            frame.id = View.generateViewId()
            frame.addView(content, FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT))
            frame.addView(loadingView, FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT))
            frame.addView(infoView, FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT))
            parent.addView(frame, index, lp)
        }
        loadingView.visibility = View.GONE
        infoView.visibility = View.GONE
    }

    /** The content view the switcher shows and hides. */
    fun getContainer(): View = content

    /** True while the content is shown. */
    val isContentShown: Boolean
        get() = content.visibility == View.VISIBLE

    fun isContentVisible(): Boolean = isContentShown

    /** True while the loading indicator is shown. */
    fun getIsLoading(): Boolean = isLoading

    private fun switchTo(view: View?, animate: Boolean) {
        isLoading = view === loadingView
        for (v in arrayOf(content, loadingView, infoView)) {
            val visible = v === view
            if (visible && animate && v.visibility != View.VISIBLE) {
                v.alpha = 0f
                v.visibility = View.VISIBLE
                v.animate().alpha(1f).setDuration(ANIMATION_DURATION).start()
            } else {
                v.visibility = if (visible) View.VISIBLE else View.GONE
            }
        }
    }

    /** Shows the content. */
    @JvmOverloads
    fun showContent(animate: Boolean = false) {
        switchTo(content, animate)
    }

    fun displayContent() = showContent()

    /** Shows the loading indicator with an optional text. */
    @JvmOverloads
    fun showLoading(text: CharSequence? = null, animate: Boolean = false) {
        loadingText.text = text ?: ""
        loadingText.visibility = if (text.isNullOrEmpty()) View.GONE else View.VISIBLE
        switchTo(loadingView, animate)
    }

    fun setLoading() = showLoading()

    /** Shows the loading indicator when [loading] is true, the content otherwise. */
    fun setLoading(loading: Boolean) {
        if (loading) showLoading() else showContent()
    }

    fun setLoadingVisible(visible: Boolean) = setLoading(visible)

    /** Hides the loading indicator and shows the content. */
    fun hideLoading() = showContent()

    /** Text under the loading indicator. */
    fun setText(text: CharSequence) {
        loadingText.text = text
        loadingText.visibility = if (text.isEmpty()) View.GONE else View.VISIBLE
    }

    /** Hides the loading indicator and the info panel, showing the content. */
    fun hide() = showContent()

    /** Shows [progress] (percent) of the work with [text] under the loading indicator. */
    fun setProgress(progress: Int, text: CharSequence) = setText("$text ($progress %)")

    /** Dismisses what is shown (content, message) for the loading state while the screen's work runs. */
    fun dismissAll() = showLoading()

    /** Shows the content; the same as [showContent]. */
    fun show() = showContent()

    /**
     * Shows the info panel.
     * @param icon drawable resource, 0 for none
     * @param title title, null or empty for none
     * @param text text below the title, null or empty for none
     */
    @JvmOverloads
    fun showInfo(@DrawableRes icon: Int, title: CharSequence?, text: CharSequence? = null,
                 animate: Boolean = false) {
        setInfo(icon, title, text)
        switchTo(infoView, animate)
    }

    /** Fills the info panel without showing it. */
    fun setInfo(@DrawableRes icon: Int, title: CharSequence?, text: CharSequence?) {
        if (icon != 0) {
            infoIcon.setImageResource(icon)
            infoIcon.visibility = View.VISIBLE
        } else {
            infoIcon.visibility = View.GONE
        }
        setTextOrHide(infoTitle, title)
        setTextOrHide(infoText, text)
    }

    /** Shows the info panel for an empty result. */
    @JvmOverloads
    fun showEmpty(@DrawableRes icon: Int, title: CharSequence?, text: CharSequence? = null) {
        showInfo(icon, title, text)
    }

    /** Shows the info panel with [icon], [title] and [text] given as texts of the app. */
    fun showEmpty(@DrawableRes icon: Int, title: UiText, text: UiText = UiText.Plain("")) {
        showInfo(icon, title.get(context), text.get(context))
    }

    /** Shows the info panel with [icon], [title] and [text] given as texts of an empty state. */
    fun showEmpty(@DrawableRes icon: Int, title: EmptyText.Text, text: EmptyText.Text) {
        showInfo(icon, title.resolve(context), text.resolve(context))
    }

    /** Buttons of the info panel, by their kind ([android.content.DialogInterface.BUTTON_POSITIVE] ...). */
    val dialog: ActionSheet.Buttons by lazy {
        ActionSheet.Buttons(LinearLayout(context).also {
            it.gravity = Gravity.END
            infoView.addView(it)
        })
    }

    /** Hides what is shown (content, info) before the work starts; the panels' content is laid by [gravity]. */
    fun resetState(gravity: Int = Gravity.CENTER) {
        loadingView.gravity = gravity
        infoView.gravity = gravity
        switchTo(null, false)
    }

    /** Shows the loading indicator with [progress] (percent) of the work and [text]. */
    fun showProgress(progress: Int, text: CharSequence) {
        showLoading()
        setProgress(progress, text)
    }

    /** Shows the info panel with a single message. */
    @JvmOverloads
    fun showMessage(message: CharSequence, animate: Boolean = false) {
        showInfo(0, null, message, animate)
    }

    /** Shows the info panel with an error text. */
    fun showError(message: CharSequence?) {
        showInfo(0, null, message)
        infoText.setTextColor(ThemeColors.current.error)
    }

    fun showErrorText(message: CharSequence?) = showError(message)

    /** Shows the info panel with the title and message of [error]. */
    fun showError(error: ErrorResult) {
        showInfo(0, error.title, error.message)
        infoText.setTextColor(ThemeColors.current.error)
    }

    /** Shows the info panel; [isClickable] lets it take clicks (its action buttons). */
    fun show(@DrawableRes icon: Int, title: CharSequence?, text: CharSequence?, isClickable: Boolean) {
        showInfo(icon, title, text)
        infoView.isClickable = isClickable
    }

    /** Shows the info panel with the message of [error]. */
    fun showError(error: Throwable) = showError(error.message ?: error.toString())

    /**
     * Sets the action button at [index] of the info panel (buttons are added as needed).
     * @param icon drawable resource of the button, 0 to keep the current one
     */
    @JvmOverloads
    fun setAction(index: Int, @DrawableRes icon: Int = 0, listener: View.OnClickListener? = null) {
        val button = actionButton(index)
        if (icon != 0) {
            button.setImageResource(icon)
        }
        button.visibility = View.VISIBLE
        button.setOnClickListener(listener)
    }

    /** Runs [action] when the action button at [index] is clicked. */
    fun setAction(index: Int, action: () -> Unit) {
        setAction(index, 0, View.OnClickListener { action() })
    }

    fun setButtonListener(index: Int, listener: View.OnClickListener) {
        actionButton(index).apply {
            visibility = View.VISIBLE
            setOnClickListener(listener)
        }
    }

    private fun actionButton(index: Int): ImageButton {
        while (actions.childCount <= index) {
            actions.addView(ImageButton(context).apply { visibility = View.GONE })
        }
        return actions.getChildAt(index) as ImageButton
    }

    private fun setTextOrHide(view: TextView, text: CharSequence?) {
        view.text = text ?: ""
        view.visibility = if (text.isNullOrEmpty()) View.GONE else View.VISIBLE
    }

    companion object {
        private const val ANIMATION_DURATION = 200L
    }

    /** Shows the info panel with the error [message], as [showError]. */
    fun displayError(message: CharSequence?) = showError(message)

    // button of the loading panel, made on first use
    private var panelButton: android.widget.Button? = null

    /** True while the loading panel is shown. */
    fun isShowingPanel(): Boolean = isLoading && loadingView.visibility == View.VISIBLE

    /** The loading panel, for its button. */
    fun getPanel(): Panel = Panel()

    /** Button of the loading panel (below the indicator and its text). */
    inner class Panel {

        /**
         * Shows the panel's button titled [textRes]; a click runs [onClick] with [id].
         */
        fun setButton(id: Int, @androidx.annotation.StringRes textRes: Int, onClick: (Int) -> Boolean) {
            val button = panelButton ?: android.widget.Button(context).also {
                panelButton = it
                loadingView.addView(it)
            }
            button.setText(textRes)
            button.visibility = View.VISIBLE
            button.setOnClickListener { onClick(id) }
        }
    }

    /** A retry button in the info panel runs [action]; [level] is the importance of the offer. */
    fun setRetry(level: ErrorLogger.Level, action: () -> Unit) {
        setAction(0, android.R.drawable.ic_popup_sync) { action() }
    }

    /** Shows the info panel with the image, title and subtitle of [item]. */
    fun showItem(item: EmptyStateItem) {
        showInfo(item.getImage(), item.getTitle(), item.getSubtitle())
    }

    /**
     * Shows the info panel for an empty result: [icon], [title], [text] and, when [buttonText] is
     * given, a button that runs [buttonListener].
     */
    fun showEmptyDetails(@DrawableRes icon: Int, title: CharSequence?, text: CharSequence?,
                         buttonText: CharSequence?, buttonListener: View.OnClickListener?,
                         animate: Boolean) {
        setInfo(icon, title, text)
        if (!buttonText.isNullOrEmpty()) {
            setAction(1, 0, buttonListener)
            actionButton(1).contentDescription = buttonText
        }
        switchTo(infoView, animate)
    }

    /** Same as [showEmpty]. */
    fun setEmptyContent(@DrawableRes icon: Int, title: CharSequence?, text: CharSequence?) =
        showEmpty(icon, title, text)

    /** Content of the screen [activity] with [contentId] in it. */
    constructor(activity: android.app.Activity, @IdRes contentId: Int) :
            this(activity.findViewById<View>(android.R.id.content), contentId)

    /** Shows the empty state [item] (as [showItem]). */
    fun showEmpty(item: EmptyStateItem) = showItem(item)

    /** Shows the empty state [item]: its image, its title (its message when it has none) and subtitle. */
    fun showEmptyState(item: EmptyStateItem) =
        showInfo(item.getImage(), item.getTitle().ifEmpty { item.message }, item.getSubtitle())

    /** Shows the failure [error] (as [showError]). */
    fun showEmptyState(error: ErrorResult) = showError(error)
}
