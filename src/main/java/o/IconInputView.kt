/*
 * A text input with an icon button beside it; the icon is loaded by name or from a source icon
 * through IconRegistry.
 */
package o

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.ImageButton
import com.dradenia.locus.core.R

open class IconInputView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0,
) : InputTextView(context, attrs, defStyleAttr) {

    private val iconButton: ImageButton = findViewById(R.id.image_button_icon)

    override fun layoutResId(): Int = R.layout.view_input_text_layout_icon

    fun getIconButton(): ImageButton = iconButton

    fun getIconName(): String = IconRegistry.nameOf(iconButton)

    /**
     * Passing null clears the click handler and hides the button with GONE; any handler makes the
     * button visible.
     */
    fun setIconOnClick(onClick: ((View) -> Unit)?) {
        iconButton.setOnClickListener(
            if (onClick != null) View.OnClickListener { view -> onClick(view) } else null
        )
        if (onClick != null) {
            iconButton.setVisibility(View.VISIBLE)
        } else {
            iconButton.setVisibility(View.GONE)
        }
    }

    fun setIcon(name: String) {
        IconRegistry.load(name, iconButton)
    }

    fun setIcon(icon: SourceIcon) {
        IconRegistry.load(icon, iconButton)
    }
}
