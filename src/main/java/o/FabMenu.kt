package o

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.widget.ImageButton
import android.widget.LinearLayout

/**
 * Floating button that opens a column of actions: the main button toggles the column, a tap on an
 * action reports its ID to the listener.
 */
class FabMenu @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : LinearLayout(context, attrs) {

    private val items = LinearLayout(context).apply { orientation = VERTICAL }
    private val mainButton = ImageButton(context)
    private var listener: ((View, Int) -> Unit)? = null

    /** `true` while the actions are shown */
    var isExpanded = false
        private set

    init {
        orientation = VERTICAL
        gravity = Gravity.END or Gravity.BOTTOM
        addView(items)
        addView(mainButton)
        items.visibility = View.GONE
        mainButton.setOnClickListener { setExpanded(!isExpanded) }
    }

    /** Removes all actions. */
    fun clear() {
        items.removeAllViews()
    }

    /** Icon of the main button. */
    fun setMainImage(iconRes: Int) {
        mainButton.setImageResource(iconRes)
    }

    /** Adds an action with [id], [title] (its description) and [iconRes]. */
    fun addItem(id: Int, title: CharSequence, iconRes: Int) {
        val button = ImageButton(context)
        button.setImageResource(iconRes)
        button.contentDescription = title
        button.setOnClickListener { v -> listener?.invoke(v, id) }
        items.addView(button)
    }

    /** [listener] gets the tapped action's view and ID. */
    fun setOnClickListener(listener: (View, Int) -> Unit) {
        this.listener = listener
    }

    /** Shows ([expanded]) or hides the actions. */
    fun setExpanded(expanded: Boolean) {
        isExpanded = expanded
        items.visibility = if (expanded) View.VISIBLE else View.GONE
    }

    override fun setEnabled(enabled: Boolean) {
        super.setEnabled(enabled)
        mainButton.isEnabled = enabled
        if (!enabled) setExpanded(false)
    }
}
