package o

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.os.Handler
import android.os.Looper
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.annotation.StringRes
import androidx.core.content.ContextCompat

// The parts that LoadingSwitcher (o/LoadingSwitcher.kt) names and no other file holds: its
// panels (laid out in res/layout/view_loading_switcher*.xml), their texts and icons, and the
// helpers it shows, hides and posts with.

/** A text of a panel: a string resource or a text. */
sealed class PanelContent {

    abstract fun get(context: Context): CharSequence

    class Res(@StringRes val resId: Int) : PanelContent() {
        override fun get(context: Context): CharSequence = context.getText(resId)
    }

    class Text(val text: CharSequence) : PanelContent() {
        override fun get(context: Context): CharSequence = text
    }

    /** Nothing to list (the map manager's info panel): [text] says so. */
    class NoData(val text: CharSequence) : PanelContent() {
        override fun get(context: Context): CharSequence = text
    }
}

/** Tint of a panel's icon. */
enum class TintValue {
    /** The icon's own colours. */
    Default
}

/** Smallest scale of the text of a panel's button. */
enum class MinimumScale(val scale: Float) {
    Default(1f)
}

/** Icon of a panel: a drawable resource, a drawable or a bitmap, with its tint. */
class PanelIcon private constructor(private val content: Any, private val tint: () -> TintValue) {

    fun into(view: ImageView) {
        when (content) {
            is Int -> if (content > 0) view.setImageResource(content) else view.setImageDrawable(null)
            is Drawable -> view.setImageDrawable(content)
            is Bitmap -> view.setImageBitmap(content)
            else -> view.setImageDrawable(null)
        }
        if (tint() == TintValue.Default) {
            view.imageTintList = null
        }
        view.visibility = if (view.drawable != null) View.VISIBLE else View.GONE
    }

    companion object {
        fun from(content: Any, tint: () -> TintValue): PanelIcon = PanelIcon(content, tint)
    }
}

/** Delays of posted actions. */
object Delays {
    enum class Delay(private val millis: Long) {
        SHORT(300L);

        fun millis(): Long = millis
    }
}

/** Animations used by the switcher: property of a view that is animated. */
typealias ViewProperty = ViewAnimations.Type

/** Shows and hides views, at once or animated. */
object ViewAnimator {

    private const val DURATION = 250L

    fun show(view: View) {
        view.alpha = 1f
        view.visibility = View.VISIBLE
    }

    fun show(view: View, property: ViewProperty) = ViewAnimations.show(view, property, DURATION)

    fun hide(view: View) {
        view.visibility = View.GONE
    }

    /** Fades [view] out, then hides it. */
    fun fadeOut(view: View, property: ViewProperty) =
        ViewAnimations.hide(view, property, DURATION, null)

    fun isShown(view: View): Boolean = view.visibility == View.VISIBLE

    fun isHidden(view: View): Boolean = !isShown(view)

    /** Tints the background of [view] with the colour resource [colorResId]. */
    fun tint(view: View, colorResId: Int) {
        view.backgroundTintList = ColorStateList.valueOf(ContextCompat.getColor(view.context, colorResId))
    }
}

/** Stops what runs on a view (its animations) before its state changes. */
object ViewCleaner {
    fun clear(view: View) {
        view.animate().cancel()
        view.clearAnimation()
    }

    /** Stops what runs on [view] and, when [recursive], on every view inside it. */
    fun clean(view: View?, recursive: Boolean) {
        view ?: return
        clear(view)
        if (recursive && view is android.view.ViewGroup) {
            for (i in 0 until view.childCount) {
                clean(view.getChildAt(i), true)
            }
        }
    }
}

/** Runs code on the main thread. */
object UiDispatcher {

    val main = Main()

    class Main {
        private val handler = Handler(Looper.getMainLooper())

        /** Runs [block] on the main thread: at once when called there, else posted to it. */
        fun post(block: () -> Unit) {
            if (Looper.myLooper() == Looper.getMainLooper()) block() else handler.post(block)
        }
    }
}

/** Panel of an info state: icon, title, message, footer, a button and action buttons. */
class InfoPanel @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    LinearLayout(context, attrs) {

    private val icon = ImageView(context)
    private val title = TextView(context).apply { gravity = Gravity.CENTER }
    private val message = TextView(context).apply { gravity = Gravity.CENTER }
    private val footer = TextView(context).apply { gravity = Gravity.CENTER }
    private val button = Button(context).apply { visibility = View.GONE }
    private val actions = LinearLayout(context).apply { gravity = Gravity.CENTER }

    init {
        orientation = VERTICAL
        gravity = Gravity.CENTER
        for (v in arrayOf(icon, title, message, footer, button, actions)) addView(v)
    }

    fun setContent(iconResId: Int, title: PanelContent, message: PanelContent?, footer: PanelContent?) =
        setContent(PanelIcon.from(iconResId) { TintValue.Default }, title, message, footer)

    fun setContent(icon: PanelIcon, title: PanelContent, message: PanelContent?, footer: PanelContent?) {
        icon.into(this.icon)
        setText(this.title, title)
        setText(this.message, message)
        setText(this.footer, footer)
        button.visibility = View.GONE
    }

    /** Content with a [buttonTitle] button whose text shrinks no more than [buttonScale]. */
    fun setContent(iconResId: Int, title: PanelContent, message: PanelContent?,
                   buttonTitle: PanelContent?, buttonScale: MinimumScale) {
        setContent(iconResId, title, message, null)
        setText(button, buttonTitle)
        button.textScaleX = buttonScale.scale
    }

    /** Action button at [index] (below the texts), added as needed. */
    fun actionButton(index: Int): ImageButton {
        while (actions.childCount <= index) {
            actions.addView(ImageButton(context).apply { visibility = View.GONE })
        }
        return actions.getChildAt(index) as ImageButton
    }

    /** Second text of the panel (app/FileManagerFragment.kt). */
    fun setTextSec(text: CharSequence) {
        message.text = text
        message.visibility = View.VISIBLE
    }

    /** Shows the panel's button titled [titleRes]; a click runs [onClick]. */
    fun setButton(@StringRes titleRes: Int, onClick: () -> Unit) {
        button.setText(titleRes)
        button.visibility = View.VISIBLE
        button.setOnClickListener { onClick() }
    }

    companion object {
        /** A new panel in [parent], filled by [setup]. */
        fun create(parent: android.view.ViewGroup, setup: (InfoPanel) -> Unit): InfoPanel =
            InfoPanel(parent.context).also {
                parent.addView(it)
                setup(it)
            }
    }

    private fun setText(view: TextView, text: PanelContent?) {
        val value = text?.get(context)
        view.text = value ?: ""
        view.visibility = if (value.isNullOrEmpty()) View.GONE else View.VISIBLE
    }
}

/** Panel of buttons at the bottom of the switcher. */
class BottomPanel @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    LinearLayout(context, attrs) {

    init {
        orientation = HORIZONTAL
        gravity = Gravity.END
    }

    /**
     * Shows the button [id] titled [title]; a click runs [onClick] with [id], which answers
     * whether the panel stays shown.
     */
    fun setButton(id: Int, title: CharSequence, onClick: (Int) -> Boolean) {
        val button = findViewWithTag<Button>(id) ?: Button(context).also {
            it.tag = id
            addView(it)
        }
        button.text = title
        button.visibility = View.VISIBLE
        button.setOnClickListener {
            if (!onClick(id)) ViewAnimator.hide(this)
        }
        ViewAnimator.show(this)
    }

    fun setButton(id: Int, @StringRes titleRes: Int, onClick: (Int) -> Boolean) =
        setButton(id, context.getText(titleRes), onClick)

    /** Removes all buttons. */
    fun clearButtons() = removeAllViews()

    /** Text colour of the buttons. */
    fun setButtonColorSecondary(color: Int) {
        for (i in 0 until childCount) (getChildAt(i) as? Button)?.setTextColor(color)
    }
}

/** Panel of own content laid over the switcher's container. */
class ContentPanel @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    FrameLayout(context, attrs)
