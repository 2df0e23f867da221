package common

import android.content.Context
import android.graphics.Bitmap
import android.text.InputType
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import com.dradenia.locus.core.R
import o.IconHelper
import o.StringUtils

/**
 * Input of a name with its icon (tap on the icon to change it).
 */
class IconNameInput @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null
) : LinearLayout(context, attrs) {

    /** The icon. */
    val iconView: ImageView = ImageView(context).apply {
        scaleType = ImageView.ScaleType.FIT_CENTER
    }

    /** The name field. */
    val textView: EditText = EditText(context).apply {
        inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_FLAG_CAP_SENTENCES
        setSingleLine()
    }

    init {
        orientation = HORIZONTAL
        gravity = Gravity.CENTER_VERTICAL
        val size = (48 * resources.displayMetrics.density).toInt()
        addView(iconView, LayoutParams(size, size))
        addView(textView, LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f))
    }

    /** Set the name; [requestFocus] puts the cursor in the field. */
    @JvmOverloads
    fun setText(text: CharSequence?, requestFocus: Boolean = false) {
        textView.setText(text)
        textView.setSelection(textView.text.length)
        if (requestFocus) {
            textView.requestFocus()
        }
    }

    /**
     * The entered name, trimmed. An empty name gives null; if [mandatory], the field then shows
     * that it must be filled.
     */
    fun getText(mandatory: Boolean): String? {
        val text = textView.text?.toString()?.trim() ?: ""
        if (text.isEmpty()) {
            if (mandatory) {
                StringUtils.showError(textView, context.getString(R.string.name_mandatory))
            }
            return null
        }
        return text
    }

    /** What a tap on the icon does. */
    fun setIconOnClick(onClick: (View) -> Unit) {
        iconView.setOnClickListener { onClick(it) }
    }

    /** Show the [icon]. */
    fun setIcon(icon: Bitmap?) {
        iconView.setImageBitmap(icon)
    }

    /** Show the icon named [name]; [getIcon] reads the name back. */
    fun setIcon(name: String) {
        IconHelper.loadIcon(name, iconView)
    }

    /** Name of the icon shown (as set by [setIcon] with a name), "" if none. */
    fun getIcon(): String = IconHelper.getIconPath(iconView)

    /** The name as entered, untrimmed. */
    fun getName(): String = textView.text?.toString() ?: ""

    /** The name field. */
    fun getInputView(): EditText = textView
}
