package o

import android.app.Activity
import android.content.Context
import android.util.AttributeSet
import android.util.Patterns
import android.view.Gravity
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.widget.Toolbar

/*
 * Parts of a screen that the sign-in screen (LoginActivity) names and the first commit does not
 * hold: its status bar (the toolbar's title and progress), its navigator (messages, progress and
 * buttons under the layout), the text field of its form and small helpers.
 */

/** Text of the string resource. */
fun Int.getText(): CharSequence = AppContext.get().getText(this)

/** Text of the string resource formatted with [args]. */
fun Int.formatText(vararg args: Any?): String = AppContext.get().getString(this, *args)

/** Enables (or disables) the view. */
fun View.enable(enabled: Boolean = true) {
    isEnabled = enabled
}

/** Disables the view. */
fun View.disable() {
    isEnabled = false
}

/** Title and progress of a screen's toolbar. */
class StatusBar(private val toolbar: Toolbar) {

    private val progress = ProgressBar(toolbar.context).apply {
        isIndeterminate = true
        visibility = View.GONE
        toolbar.addView(this, Toolbar.LayoutParams(Gravity.END))
    }

    fun setTitle(title: CharSequence) {
        toolbar.title = title
        toolbar.subtitle = null
    }

    fun setTitleRes(titleResId: Int) {
        setTitle(titleResId.getText())
    }

    /** Title with the icon [iconResId] and the [subtitle] (none when empty). */
    fun setTitleIcon(title: CharSequence, iconResId: Int, subtitle: CharSequence, animate: Boolean) {
        toolbar.title = title
        toolbar.subtitle = subtitle.takeIf { it.isNotEmpty() }
        toolbar.setLogo(iconResId)
    }

    fun setProgressVisible(visible: Boolean) {
        progress.visibility = if (visible) View.VISIBLE else View.GONE
    }

    fun isProgressVisible(): Boolean = progress.visibility == View.VISIBLE

    /** Shows the toolbar's actions (its menu) without progress. */
    fun showActions(): StatusBar {
        setProgressVisible(false)
        toolbar.visibility = View.VISIBLE
        return this
    }
}

/** Length of a message's action. */
object Snack {
    enum class Length { SHORT, LONG }
}

/** A message of a screen: its type, icon, title and text. */
class FeedbackMsg(val id: Int) {

    enum class Type { SIMPLE, ERROR }

    var type = Type.SIMPLE
        private set
    var icon = 0
        private set
    var title: CharSequence = ""
        private set
    var message: CharSequence = ""
        private set

    fun setType(type: Type) { this.type = type }
    fun setIcon(icon: Int) { this.icon = icon }
    fun setTitle(title: CharSequence) { this.title = title }
    fun setMessage(message: CharSequence) { this.message = message }

    override fun toString(): String = "FeedbackMsg [$id, $type, $title, $message]"
}

/** Messages, progress and buttons shown under a screen's layout ([root] holds it at its end). */
class Navigator(root: LinearLayout) {

    private val panel = LinearLayout(root.context).apply { orientation = LinearLayout.VERTICAL }
    private val message = TextView(root.context)
    private val progress = ProgressBar(root.context).apply { isIndeterminate = true }
    private val buttons = ButtonPanel(root.context)
    private var action: (() -> Unit)? = null
    private var showing = false

    init {
        panel.addView(progress)
        panel.addView(message)
        panel.addView(buttons)
        root.addView(panel, LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT))
        message.setOnClickListener { action?.invoke() }
        reset()
    }

    private fun reset() {
        message.text = ""
        message.visibility = View.GONE
        progress.visibility = View.GONE
        buttons.hideAllButtons()
        action = null
    }

    fun buttons(): ButtonPanel = buttons

    fun setProgress(visible: Boolean) {
        showing = true
        progress.visibility = if (visible) View.VISIBLE else View.GONE
    }

    /** Shows the problem or state [feedback]. */
    fun showError(feedback: FeedbackMsg) {
        reset()
        showing = true
        message.text = listOf(feedback.title, feedback.message).filter { it.isNotEmpty() }.joinToString("\n")
        message.visibility = View.VISIBLE
    }

    fun showMessage(text: UiText) {
        reset()
        showing = true
        message.text = text.get(message.context)
        message.visibility = View.VISIBLE
    }

    /** Action run when the shown message is tapped. */
    fun setAction(length: Snack.Length, action: () -> Unit) {
        this.action = action
    }

    /** Clears the message, progress and buttons before the next page. */
    fun showNext() {
        reset()
        showing = true
    }

    fun isShowing(): Boolean = showing
}

/** Setup of a screen's toolbar. */
object ScreenHelper {
    fun setupToolbar(screen: ScreenBuilder, activity: Activity, titleResId: Int) {
        activity.title = titleResId.getText()
    }
}

/** A text field of a form: its edit text, limits of its length. */
class ContactField @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    LinearLayout(context, attrs) {

    private val edit = EditText(context)
    private var minLength = 0
    private var maxLength = Int.MAX_VALUE

    init {
        orientation = VERTICAL
        addView(edit, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT))
    }

    fun editText(): EditText = edit

    /** Length the text must have: between [min] and [max] characters. */
    fun setCounter(min: Int, max: Int, label: CharSequence?) {
        minLength = min
        maxLength = max
    }

    override fun setEnabled(enabled: Boolean) {
        super.setEnabled(enabled)
        edit.isEnabled = enabled
    }

    fun setText(text: CharSequence?, requestFocus: Boolean = false) {
        edit.setText(text ?: "")
        if (requestFocus) {
            edit.requestFocus()
        }
    }

    /** The trimmed text; null (with the error shown) when [mandatory] and empty or of wrong length. */
    fun value(mandatory: Boolean): String? {
        val text = edit.text?.toString()?.trim() ?: ""
        if (text.isEmpty()) {
            if (mandatory) {
                InputValidator.showEmptyError(edit)
            }
            return null
        }
        if (text.length < minLength || text.length > maxLength) {
            InputValidator.showInvalidError(edit)
            return null
        }
        return text
    }
}

/** Hides the soft keyboard. */
object ViewUnion {
    fun hide(activity: Activity) {
        activity.currentFocus?.let { hide(it) }
    }

    fun hide(view: View) {
        (view.context.getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager)
            ?.hideSoftInputFromWindow(view.windowToken, 0)
    }
}

/** Checks of e-mail addresses. */
object EmailUtils {
    fun isValid(email: CharSequence?): Boolean =
        !email.isNullOrBlank() && Patterns.EMAIL_ADDRESS.matcher(email).matches()
}

/** Links of the account's web pages (the portal of UserManager). */
object WebLinks {

    class WebLink(private val url: String) {
        fun url(): String = url
    }

    /** Terms of use to agree with. */
    fun firstConsentLink(): WebLink = WebLink("https://www.portal.example/terms")

    /** Privacy policy to agree with. */
    fun secondConsentLink(): WebLink = WebLink("https://www.portal.example/privacy")
}
