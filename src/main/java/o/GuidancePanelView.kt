package o

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

/**
 * Panel of the main screen that shows guidance: an icon, a primary text (distance and direction
 * to the target), a secondary text (the target) and a menu button.
 */
class GuidancePanelView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : LinearLayout(context, attrs) {

    private val iconView = ImageView(context)
    private val textPrim = TextView(context)
    private val textSec = TextView(context)
    private val menuButton = ImageButton(context)

    init {
        orientation = HORIZONTAL
        gravity = Gravity.CENTER_VERTICAL
        addView(iconView, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT))
        val texts = LinearLayout(context).apply {
            orientation = VERTICAL
            addView(textPrim)
            addView(textSec)
        }
        addView(texts, LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f))
        menuButton.visibility = View.GONE
        addView(menuButton, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT))
    }

    /**
     * Width of the primary text, in px (0 before it is laid out).
     */
    val textWidth: Int
        get() = textPrim.width

    fun setIcon(resId: Int) {
        iconView.setImageResource(resId)
    }

    fun setTextPrim(text: CharSequence) {
        textPrim.text = text
    }

    fun setTextSec(text: CharSequence) {
        textSec.text = text
        textSec.visibility = if (text.isEmpty()) View.GONE else View.VISIBLE
    }

    /**
     * Shows the menu button with icon [iconRes]; a click on it calls [onClick] with the button.
     */
    fun setMenuItem(iconRes: Int, onClick: (View) -> Unit) {
        menuButton.setImageResource(iconRes)
        menuButton.setOnClickListener { onClick(it) }
        menuButton.visibility = View.VISIBLE
    }

}
