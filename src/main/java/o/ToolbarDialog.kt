package o

import android.app.Dialog
import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

/**
 * Dialog with a header (icon, title, close button) above its content.
 */
class ToolbarDialog private constructor(context: Context, private val root: LinearLayout, private val header: Header) :
    Dialog(context) {

    /** Size of the dialog on the screen. */
    enum class Size {
        MAX_WH,
        FULLSCREEN
    }

    /** Told when the close button is pressed; true when it was handled (else the dialog closes). */
    fun interface OnCloseListener {
        fun onClose(): Boolean
    }

    /** Header of the dialog. */
    class Header(val titleView: TextView) {
        fun setTitle(title: CharSequence) {
            titleView.text = title
        }
    }

    /** The dialog's view (header and content). */
    fun getView(): View = root

    fun getHeader(): Header = header

    /** Builds a [ToolbarDialog]; [cancelable] lets back and outside touches close it. */
    class Builder(private val context: Context, private val cancelable: Boolean) {
        private var title: CharSequence = ""
        private var iconRes = 0
        private var content: View? = null
        private var fillContent = false
        private var closeListener: OnCloseListener? = null

        fun setTitle(title: CharSequence, iconRes: Int): Builder {
            this.title = title
            this.iconRes = iconRes
            return this
        }

        fun setOnCloseListener(listener: OnCloseListener): Builder {
            closeListener = listener
            return this
        }

        /** [view] is the content; [fill] lets it take the rest of the dialog. */
        fun setContentView(view: View, fill: Boolean): Builder {
            content = view
            fillContent = fill
            return this
        }

        fun create(size: Size): ToolbarDialog {
            val root = LinearLayout(context)
            root.orientation = LinearLayout.VERTICAL
            val bar = LinearLayout(context)
            bar.orientation = LinearLayout.HORIZONTAL
            if (iconRes != 0) {
                bar.addView(ImageView(context).apply { setImageResource(iconRes) })
            }
            val titleView = TextView(context).apply { text = title }
            bar.addView(titleView, LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f))
            root.addView(bar)
            content?.let {
                if (fillContent) {
                    root.addView(it, LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f))
                } else {
                    root.addView(it, LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT))
                }
            }
            val dialog = ToolbarDialog(context, root, Header(titleView))
            dialog.setCancelable(cancelable)
            dialog.setContentView(root)
            bar.setOnClickListener {
                if (closeListener?.onClose() != true) dialog.dismiss()
            }
            if (size == Size.FULLSCREEN) {
                dialog.window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
            }
            return dialog
        }
    }
}
