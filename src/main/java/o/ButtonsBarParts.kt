package o

import android.content.Context
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.ContextThemeWrapper
import android.view.View
import android.widget.Checkable
import android.widget.ImageButton
import android.widget.PopupMenu

/**
 * An entry of a [ButtonsBar] that is shown as a button while the bar has room, else in the
 * bar's overflow menu.
 */
class OverflowItem(
    val iconRes: Int,
    val title: CharSequence,
    val label: CharSequence? = null,
    val params: ButtonsBar.ButtonParams = ButtonsBar.ButtonParams.fromWeight(1F),
    val enabled: Boolean = true,
    val onClick: ((View) -> Unit)? = null,
    val onLongClick: ((View) -> Unit)? = null
)

/**
 * Overflow menu of a [ButtonsBar]: a popup menu opened from its [anchor] button.
 */
class OverflowMenu(context: Context, private val anchor: View) {

    private val popup = PopupMenu(context, anchor)
    private val actions = mutableListOf<() -> Boolean>()

    init {
        anchor.setOnClickListener { popup.show() }
        popup.setOnMenuItemClickListener { item -> actions[item.itemId]() }
    }

    /** Adds an entry; [action] runs when it is chosen. */
    fun addItem(title: CharSequence, subTitle: CharSequence?, iconRes: Int, action: () -> Boolean): android.view.MenuItem? {
        val text = if (subTitle.isNullOrEmpty()) title else "$title ($subTitle)"
        val item = popup.menu.add(0, actions.size, actions.size, text)
        if (iconRes != 0) {
            item.setIcon(iconRes)
        }
        actions.add(action)
        return item
    }

    fun dismiss() = popup.dismiss()
}

/**
 * An image button that is checked or not.
 */
class ImageButtonExCheckable @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : ImageButton(context, attrs), Checkable {

    private var checkedState = false

    override fun isChecked(): Boolean = checkedState

    override fun setChecked(checked: Boolean) {
        checkedState = checked
        isSelected = checked
        refreshDrawableState()
    }

    override fun toggle() = setChecked(!checkedState)
}

/**
 * Makes the buttons of a [ButtonsBar].
 */
object ButtonFactory {

    /** A button of class [cls] in the style [style]. */
    @JvmStatic
    fun <T : View> create(context: Context, cls: Class<T>, style: Int): T {
        val themed = ContextThemeWrapper(context, style)
        return cls.getConstructor(Context::class.java).newInstance(themed)
    }

    /** Empties [bar] of its buttons ([animate] is not used). */
    @JvmStatic
    fun refresh(bar: ButtonsBar, animate: Boolean) {
        bar.removeAllViews()
    }
}

/**
 * Loads drawables given as a resource id, a [Drawable] or a point icon's file name.
 */
object DrawableLoader {

    @JvmStatic
    fun load(icon: Any?): Drawable? = when (icon) {
        is Drawable -> icon
        is Int -> ResourceUtils.context.getDrawable(icon)
        is String -> IconHelper.loadDrawable(icon)
        else -> null
    }
}
