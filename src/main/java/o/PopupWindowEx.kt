package o

import android.content.Context
import android.graphics.drawable.ColorDrawable
import android.util.TypedValue
import android.view.View
import android.view.ViewGroup
import android.widget.PopupWindow
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

/**
 * Popup window that shows a list of menu rows ([MenuAdapter]) next to its anchor view.
 */
open class PopupWindowEx(private val context: Context) {

    private var anchor: View? = null
    private var offsetX = 0
    private var offsetY = 0
    private var adapter: MenuAdapter? = null
    private var listener: MenuAdapter.ItemClickListener? = null

    // window shown last, kept for reuse
    private var window: PopupWindow? = null

    /** View the popup is shown at. */
    fun setAnchor(anchor: View) {
        this.anchor = anchor
    }

    /** Rows of the popup and the listener of clicks on them. */
    fun setAdapter(adapter: MenuAdapter, listener: MenuAdapter.ItemClickListener) {
        this.adapter = adapter
        this.listener = listener
    }

    /** Horizontal offset (px) from the anchor. */
    fun setOffsetX(offsetX: Int) {
        this.offsetX = offsetX
    }

    /** Vertical offset (px) from the anchor. */
    fun setOffsetY(offsetY: Int) {
        this.offsetY = offsetY
    }

    /** Whether the popup is shown now. */
    fun isShowing(): Boolean = window?.isShowing == true

    /**
     * Show the popup below its anchor.
     * @param reuse true to show the rows in the window shown before (if it is still open) instead
     * of a new window
     */
    @JvmOverloads
    fun show(reuse: Boolean = false) {
        val anchor = this.anchor ?: return
        val adapter = this.adapter ?: return
        listener?.let { adapter.setItemClickListener(it) }

        val current = window
        if (reuse && current != null && current.isShowing) {
            (current.contentView as RecyclerView).adapter = adapter
            current.update(anchor, offsetX, offsetY, current.width, current.height)
            return
        }
        current?.dismiss()

        val list = RecyclerView(context).apply {
            layoutManager = LinearLayoutManager(context)
            this.adapter = adapter
        }
        val background = TypedValue().let {
            if (context.theme.resolveAttribute(android.R.attr.colorBackground, it, true)) it.data else 0xFFFFFFFF.toInt()
        }
        window = PopupWindow(list, popupWidth(), ViewGroup.LayoutParams.WRAP_CONTENT, true).apply {
            setBackgroundDrawable(ColorDrawable(background))
            elevation = 8 * context.resources.displayMetrics.density
            isOutsideTouchable = true
            showAsDropDown(anchor, offsetX, offsetY)
        }
    }

    /** Hide the popup. */
    fun dismiss() {
        window?.dismiss()
    }

    // width of a menu: five standard steps of 56 dp, at most the screen width
    private fun popupWidth(): Int {
        val metrics = context.resources.displayMetrics
        return minOf((5 * 56 * metrics.density).toInt(), metrics.widthPixels)
    }
}
