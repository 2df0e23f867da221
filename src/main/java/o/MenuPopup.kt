package o

import android.content.Context
import android.graphics.Rect
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.FrameLayout
import android.widget.PopupWindow
import androidx.core.widget.PopupWindowCompat
import com.dradenia.android.library.core.R
import java.lang.reflect.Method
import kotlin.math.ceil

/**
 * Helper popup to show without OS menu. This class helps to organize
 * popup menus much easily.
 */
class MenuPopup(
    private val context: Context,
    dropDownGravity: Int = 0,
    defStyleRes: Int = 0
) {

    // keep reference to popup instance
    private val popupWindow: PopupWindow = PopupWindow(
        context, null, R.attr.popupMenuStyle).apply {
        // Focusable together with outside touches lets a tap outside dismiss the popup.
        inputMethodMode = PopupWindow.INPUT_METHOD_NEEDED
        isFocusable = true
    }

    // popup adapter, containing all views
    private var adapter: PopupAdapter? = null

    // anchor view
    var anchorView: View? = null

    // offset values
    var horizontalOffset: Int
    var verticalOffset: Int

    private var gravity: Int

    // max width of popup menu
    private val maxWidth = Dimens.pixels(R.dimen.popup_menu_max_width)

    // min width of popup menu
    private val minWidth = Dimens.pixels(R.dimen.popup_menu_min_width)

    // column width
    private val columnWidth = dpToPx(56f).toInt()

    init {
        gravity = dropDownGravity
        horizontalOffset = 0
        verticalOffset = 0

        // read extra styled parameters
        val styledAttrs = context.obtainStyledAttributes(
                null, androidx.appcompat.R.styleable.ListPopupWindow, 0, defStyleRes)
        // Offsets from the style given by defStyleRes replace the 0 defaults.
        horizontalOffset = styledAttrs.getDimensionPixelOffset(
                androidx.appcompat.R.styleable.ListPopupWindow_android_dropDownHorizontalOffset,
                horizontalOffset)
        verticalOffset = styledAttrs.getDimensionPixelOffset(
                androidx.appcompat.R.styleable.ListPopupWindow_android_dropDownVerticalOffset,
                verticalOffset)
        // Typed arrays must be recycled after reading.
        styledAttrs.recycle()
    }

    /**
     * Show popup on screen.
     * @param dimBehind `True` to add dim behind popup
     * @param overlapAnchor `True` to let popup overlap its anchor view
     */
    fun show(dimBehind: Boolean = true, overlapAnchor: Boolean = false) {
        // check input parameters
        if (anchorView == null) {
            throw IllegalStateException("Anchor view must be set!")
        }

        // overlap anchor if needed
        if (overlapAnchor) {
            // Only ever set to true here; false leaves the current setting.
            PopupWindowCompat.setOverlapAnchor(popupWindow, true)
        }

        // measure popup
        val baseVerticalOffset = verticalOffset
        var customYOffset = verticalOffset
        val dimensions = try {
            measurePopup()
        } finally {
            // keep the adjusted offset for this show only
            customYOffset = verticalOffset
            verticalOffset = baseVerticalOffset
        }
        val widthMeasured = dimensions.first
        val heightMeasured = dimensions.second

        // set type of popup window
        PopupWindowCompat.setWindowLayoutType(popupWindow, WindowManager.LayoutParams.TYPE_APPLICATION_SUB_PANEL)

        // adapt horizontal align, shift menu to the left if it does not fit on screen
        val xyLocation = intArrayOf(0, 0)
        anchorView!!.getLocationOnScreen(xyLocation)
        // Space left on screen to the right of the popup, keeping half a component padding as
        // margin. Example: screen 1080, anchor x 900, width 224, margin 8 gives -52, so the popup
        // is shifted 52 px left.
        val vSpace = screenWidth - (xyLocation[0] + widthMeasured +
                Dimens.pixels(R.dimen.component_padding_half))
        // When the popup overflows (or fits exactly at 0), the configured horizontalOffset is
        // ignored and this value is used instead.
        var customXOffset = vSpace
        if (vSpace > 0) {
            customXOffset = horizontalOffset
        }

        // show popup
        if (popupWindow.isShowing) {
            popupWindow.isOutsideTouchable = true
            popupWindow.update(anchorView, customXOffset, customYOffset, widthMeasured,
                    if (heightMeasured < 0) -1 else heightMeasured)
        } else {
            popupWindow.width = widthMeasured
            popupWindow.height = heightMeasured
            // Applied before the first show, so clipping is in effect when the popup is placed.
            setClipToScreen(true)
            popupWindow.isOutsideTouchable = true
            PopupWindowCompat.showAsDropDown(popupWindow, anchorView!!, customXOffset,
                    customYOffset, gravity)
            if (dimBehind) {
                applyDimBehind()
            }
        }
    }

    /**
     * Dismiss opened popup.
     */
    fun dismiss() {
        try {
            popupWindow.dismiss()
            // Drops the list view; setAdapter provides a new one.
            popupWindow.contentView = null
        } catch (e: Exception) {
            // Failures are logged, not rethrown.
            logError(e, "dismiss()")
        }
    }

    /**
     * Set popup adapter list. This list must contact all necessary parameters
     * that will be used to automatically create popup menu.
     * @param adapter adapter instance
     * @param clickListener on item click listener
     */
    fun setAdapter(adapter: PopupAdapter, clickListener: PopupAdapter.OnItemClickListener) {
        // save reference to adapter
        this.adapter = adapter

        // prepare popup list view and apply into layout
        popupWindow.apply {
            contentView = PopupListBuilder(context) {
                setAdapter(adapter)
                setOnItemClickListener(clickListener)
            }.build().apply {
                isFocusable = true
                isFocusableInTouchMode = true
            }
        }
    }

    /**
     * Apply dim behind popup window.
     */
    private fun applyDimBehind() {
        // get window view group element
        val popupViewParent = popupWindow.contentView.parent.parent
        // Two levels above the content view is the view held by the window manager, whose params
        // carry the dim flags. Without it no dim is applied.
        val viewGroup = popupViewParent as? View ?: return

        // prepare window manager
        val m = context.getSystemService(Context.WINDOW_SERVICE) as WindowManager

        // prepare popup background
        val p = viewGroup.layoutParams as WindowManager.LayoutParams
        p.flags = p.flags or WindowManager.LayoutParams.FLAG_DIM_BEHIND
        // Dims the content behind the popup by 10 %.
        p.dimAmount = 0.1f
        m.updateViewLayout(viewGroup, p)

        // update view on dismiss
        popupWindow.setOnDismissListener { clearDim(p, m, viewGroup) }
    }

    /**
     * Measure popup size.
     */
    private fun measurePopup(): Pair<Int, Int> {
        // get background
        var bgHeightExtra = 0
        val padding = Rect()
        val background = popupWindow.background
        if (background != null) {
            background.getPadding(padding)
            bgHeightExtra = padding.top + padding.bottom
            // Pull the popup up by the background's top padding, so the content rather than the
            // padding starts at the anchor edge.
            verticalOffset -= padding.top
        } else {
            padding.setEmpty()
        }

        // check gravity
        if (gravity and Gravity.BOTTOM == Gravity.BOTTOM) {
            // With bottom gravity the offset also skips the anchor's own height.
            verticalOffset += anchorView!!.height
        }

        // Stays false unless the input method mode changes from INPUT_METHOD_NEEDED, so bottom
        // decorations are counted.
        val ignoreBottomDecorations = popupWindow.inputMethodMode == PopupWindow.INPUT_METHOD_NOT_NEEDED
        // Must run after verticalOffset is adjusted above, because the available height depends on
        // it.
        val maxHeight = maxAvailableHeight(anchorView!!, verticalOffset, ignoreBottomDecorations)

        // measure list
        val dimensions = measureItems(adapter!!, maxHeight)
        var width = dimensions.first
        val height = dimensions.second

        // fix measured width and height with background if exist
        val popupBg = popupWindow.background
        if (popupBg != null) {
            popupBg.getPadding(padding)
            // Horizontal padding is added after column rounding, so it sits outside the column
            // grid.
            width += padding.left + padding.right
        }

        // prepare final height
        val hasExtraHeight = height > 0
        // Background padding is added only to a non-empty list, so an empty adapter yields height
        // 0.
        val finalHeight = height + if (hasExtraHeight) bgHeightExtra else 0

        return Pair(width, finalHeight)
    }

    /**
     * Prepare size of underlying list.
     * @param adapter adapter instance
     * @param maxHeight maximum measured height
     * @return pair with measured width and height
     */
    private fun measureItems(
        adapter: PopupAdapter,
        maxHeight: Int
    ): Pair<Int, Int> {
        // prepare additional members
        val container = FrameLayout(context)
        // Unspecified width lets each item report its natural width.
        val childSpecWidth = View.MeasureSpec.makeMeasureSpec(
                0, View.MeasureSpec.UNSPECIFIED)
        // Starting at minWidth means narrow items never make the popup narrower than it.
        var widthMeasured = minWidth
        var heightMeasured = 0
        logDebug("items: " + adapter.itemCount)

        // iterate over all items
        for (i in 0 until adapter.itemCount) {
            val vType = adapter.getItemViewType(i)
            // Items are created in a detached container only for measuring.
            val viewHolder = adapter.onCreateViewHolder(container, vType)
            adapter.onBindViewHolder(viewHolder, i)
            val itemView = viewHolder.itemView

            var lp = itemView.layoutParams
            if (lp == null) {
                lp = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT)
                itemView.layoutParams = lp
            }
            // A fixed positive layout height is measured exactly; anything else uses the item's
            // natural height.
            val childSpecHeight = if (lp.height > 0)
                View.MeasureSpec.makeMeasureSpec(lp.height, View.MeasureSpec.EXACTLY)
            else
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)

            itemView.measure(childSpecWidth, childSpecHeight)
            // Any item at or above maxWidth caps the width there.
            if (itemView.measuredWidth >= maxWidth) {
                widthMeasured = maxWidth
            } else if (itemView.measuredWidth > widthMeasured) {
                widthMeasured = itemView.measuredWidth
            }
            heightMeasured += itemView.measuredHeight

            // check if height is not bigger than maximum
            if (heightMeasured >= maxHeight) {
                heightMeasured = maxHeight
            }
        }

        // calculate if it fit into column
        val countFullColumns = ceil(widthMeasured.toDouble() / columnWidth).toInt()
        widthMeasured = countFullColumns * columnWidth

        return Pair(widthMeasured, heightMeasured)
    }

    /**
     * Set clip to device screen, if this feature is available.
     * @param clip if is popup clip to device screen.
     */
    private fun setClipToScreen(clip: Boolean) {
        // Null when the method was not found; the popup then keeps its default clipping.
        if (setClipToScreenEnabledMethod != null) {
            try {
                setClipToScreenEnabledMethod!!.invoke(popupWindow, clip)
            } catch (e: Exception) {
                logError("Could not call setClipToScreenEnabled() on PopupWindow")
            }

        }
    }

    /**
     * Calculates the maximum height available on-screen for use when
     * displaying a popup. This value may be modified by setInputMethodMode(int).
     * @param anchor view the popup is anchored to
     * @param yOffset Optional vertical offset to apply to the popup window.
     * @param ignoreBottomDecor Optional to ignore bottom screen decorations when the IME isn't
     * present.
     * @return the maximum available height.
     */
    private fun maxAvailableHeight(
        anchor: View,
        yOffset: Int,
        ignoreBottomDecor: Boolean
    ): Int {
        // first, let's try to use the hidden method...
        if (getMaxAvailableHeightMethod != null) {
            try {
                // The hidden overload honours ignoreBottomDecor. The public one below takes only
                // anchor and offset.
                return getMaxAvailableHeightMethod!!.invoke(
                        popupWindow, anchor, yOffset, ignoreBottomDecor) as Int
            } catch (e: Exception) {
                logError("Could not call getMaxAvailableHeightMethod(" +
                        "View, int, boolean) on PopupWindow. Using" +
                        " the public version.")
            }

        }

        // if that doesn't work (not found or exception) use the public method
        return popupWindow.getMaxAvailableHeight(anchor, yOffset)
    }

    /**
     * Reflection lookups run once per class load; a null Method means it is unavailable.
     */
    companion object {
        // handler for settings that enable/disable screen clip
        private var setClipToScreenEnabledMethod: Method? = null
        private var getMaxAvailableHeightMethod: Method? = null

        /**
         * Initialize static variables.
         */
        init {
            try {
                setClipToScreenEnabledMethod = PopupWindow::class.java.getDeclaredMethod(
                        "setClipToScreenEnabled", Boolean::class.javaPrimitiveType!!)
            } catch (e: NoSuchMethodException) {
                // A missing method is logged and later calls skip it instead of failing.
                logError("Could not find method setClipToScreenEnabled() on PopupWindow.")
            }

            try {
                getMaxAvailableHeightMethod = PopupWindow::class.java.getDeclaredMethod(
                        "getMaxAvailableHeight", *arrayOf<Class<*>>(View::class.java,
                        Int::class.javaPrimitiveType!!, Boolean::class.javaPrimitiveType!!))
            } catch (e: NoSuchMethodException) {
                logError("Could not find method getMaxAvailableHeight(View, int, " + "" +
                        "boolean) on PopupWindow.")
            }

        }

        /**
         * Clear dim behind popup window.
         * @param p layout parameters
         * @param m window manager
         * @param viewGroup view group
         */
        private fun clearDim(
            p: WindowManager.LayoutParams,
            m: WindowManager,
            viewGroup: View
        ) {
            try {
                // A zero amount removes the dim. Errors are ignored so dismissal still completes.
                p.dimAmount = 0f
                m.updateViewLayout(viewGroup, p)
            } catch (_: Exception) {
            }
        }
    }
}
