package o

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.text.SpannableString
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.view.View
import androidx.annotation.LayoutRes

/**
 * Dialog whose content is made by [onCreateContent]: a title with its icon, the content's layout,
 * a status line and a row of buttons ([DialogContent]).
 */
abstract class ContentDialogFragment : BaseDialogFragment() {

    private var content: DialogContent? = null

    /** Title of the dialog. */
    open fun getTitleText(): CharSequence = ""

    /** Icon shown beside the title; 0 for none. */
    open fun getLayoutId(): Int = 0

    /** Makes the content of the dialog with [dialogBuilder]. */
    abstract fun onCreateContent(dialogBuilder: DialogBuilder, savedInstanceState: Bundle?): DialogContent

    final override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val builder = DialogBuilder(requireContext(), getTitleText(), getLayoutId())
        val c = onCreateContent(builder, savedInstanceState)
        content = c
        return onCreateDialog(c)
    }

    /** The dialog that shows [content]. */
    open fun onCreateDialog(content: DialogContent): Dialog = content.createDialog()

    /** The content made by [onCreateContent]. */
    fun dialogContent(): DialogContent = content ?: throw IllegalStateException("dialog has no content yet")

    /** [text] drawn in [color]. */
    protected fun createText(text: CharSequence, color: Int): CharSequence =
        SpannableString(text).apply { setSpan(ForegroundColorSpan(color), 0, length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE) }

    /**
     * Settings of the dialog window and the inflation of its content.
     */
    class DialogBuilder(val context: Context, val title: CharSequence, val titleIcon: Int) {

        /** Layout of the window around the content. */
        enum class LayoutType { FRAME_LAYOUT, LINEAR_LAYOUT }

        /** Look of the dialog's panel. */
        enum class Style { FLAT, ELEVATED }

        var canceledOnTouchOutside = false
            private set
        var layoutType = LayoutType.LINEAR_LAYOUT
            private set
        var style = Style.ELEVATED
            private set

        fun setCanceledOnTouchOutside(cancel: Boolean): DialogBuilder = apply { canceledOnTouchOutside = cancel }

        /** The window's layout around the content (a frame lets the window's background show dimmed). */
        fun setDimAmount(type: LayoutType): DialogBuilder = apply { layoutType = type }

        fun setStyle(style: Style): DialogBuilder = apply { this.style = style }

        /** Content of the dialog from [layoutId]. */
        fun inflate(@LayoutRes layoutId: Int): DialogContent =
            DialogContent(this, View.inflate(context, layoutId, null))
    }

}
