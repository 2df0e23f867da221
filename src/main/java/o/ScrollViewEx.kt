/*
 * A NestedScrollView that can cap its height, binds shadow views, and keeps a sticky header and
 * footer in place by setting their translationY. Each layout looks up the header and footer by
 * resource id, then submits a debounced task that recomputes the footer and re-sends the current
 * scroll. Scroll changes, plus slide and layout events of an enclosing bottom sheet, all lead to
 * updateHeader and updateFooter. Both read the shared scrollFraction and headerOffset, which
 * applyScrollFraction stores from the sheet. Scroll events reach listeners through a
 * ScrollDelegate via dispatchScroll, and setOnScrollChangeListener throws.
 */
package o

import android.content.Context
import android.graphics.Rect
import android.util.AttributeSet
import android.view.View
import android.view.ViewTreeObserver
import androidx.core.widget.NestedScrollView
import com.dradenia.android.library.core.R
import com.google.android.material.bottomsheet.BottomSheetBehavior

class ScrollViewEx @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = android.R.attr.scrollViewStyle
) : NestedScrollView(context, attrs, defStyleAttr), ScrollAware {

    // shadow view of top & bottom edge
    private var shadowTopRes: Int = R.id.view_shadow_down
    /**
     * These resource ids can be overridden by the shadowTop and shadowBottom attributes and are
     * passed to ScrollBinder on every attach.
     */
    private var shadowBottomRes: Int = R.id.view_shadow_up

    // sticky views
    private var stickyHeaderRes: Int = -1
    /**
     * -1 matches View.NO_ID, so findViewById returns null and no sticky view is set unless the
     * attribute is given.
     */
    private var stickyFooterRes: Int = -1

    /**
     * Reference to sticky header view.
     */
    // resulting header view
    var stickyHeaderView: View? = null
        set(value) {
            // The value is read when the view is assigned, and onLayout assigns it on every pass,
            // so headerTop is the top after the latest layout; translationY does not change top.
            field = value
            field?.apply {
                headerTop = top
            }
        }

    /**
     * Reference to sticky footer view.
     */
    // resulting footer view
    var stickyFooterView: View? = null
        set(value) {
            // measuredHeight is captured at each assignment, and updateFooter uses it to find the
            // footer's bottom edge.
            field = value
            field?.apply {
                footerHeight = measuredHeight
            }
        }

    // listen to scroll changes
    private val scrollDelegate = ScrollDelegate()

    // current scroll motion
    private var scrollFraction = 1f

    // top of the header at its initial state
    private var headerTop: Int = 0

    // global visible rect
    private val rect = Rect()

    /**
     * Only a positive value takes effect: onMeasure then measures with AT_MOST this height. With
     * -1 or 0, the parent's spec is used unchanged.
     */
    var maxHeight: Int = -1

    // whether header view is "fixed" on top
    private var headerShifted: Boolean = false

    // offset reported by the parent bottom sheet
    private var headerOffset: Int = 0

    // height of the footer view
    private var footerHeight: Int = 0

    // whether footer view is "fixed" on bottom
    private var footerPinned: Boolean = false

    // delayed footer & scroll update after layout
    private val debouncer = Debouncer<Unit>(100) {
        // Old and new positions are the same here, so listeners get the current position again
        // once layout has settled.
        updateFooter()
        dispatchScroll(
            this,
            scrollX = scrollX,
            scrollY = scrollY,
            oldX = scrollX,
            oldY = scrollY
        )
    }

    private val extras = ArrayList<Any>()

    // layout listener registered on the bottom sheet view while attached
    private var sheetLayoutListener: ViewTreeObserver.OnGlobalLayoutListener? = null
    /**
     * The view is kept so that detach removes the listener from the same view's tree observer it
     * was added to.
     */
    private var sheetLayoutView: View? = null

    // bottom sheet that already holds the slide callback
    private var callbackSheet: Any? = null

    init {
        // try to load default attributes
        if (attrs != null) {
            // obtain attributes
            val array = context.obtainStyledAttributes(attrs, R.styleable.ScrollViewEx)
            // Each getResourceId falls back to the field's current value, so missing attributes
            // keep the defaults declared above.
            try {
                shadowTopRes = array.getResourceId(
                    R.styleable.ScrollViewEx_shadowTop,
                    shadowTopRes
                )
                shadowBottomRes = array.getResourceId(
                    R.styleable.ScrollViewEx_shadowBottom,
                    shadowBottomRes
                )

                stickyHeaderRes = array.getResourceId(
                    R.styleable.ScrollViewEx_stickyHeader,
                    stickyHeaderRes
                )
                stickyFooterRes = array.getResourceId(
                    R.styleable.ScrollViewEx_stickyFooter,
                    stickyFooterRes
                )
            } finally {
                array.recycle()
            }
        }
    }

    /**
     * A new layout listener is added on each attach and removed on detach. The slide callback is
     * added at most once per sheet instance, because nothing here removes it.
     */
    override fun onAttachedToWindow() {
        super.onAttachedToWindow()

        // bind scroll view with shadow views
        ScrollBinder.bind(this, this, shadowTopRes, shadowBottomRes)

        // subscribe to bottom sheet behavior
        BottomSheetHolder.find(this)?.let { sheet ->
            // subscribe to changes
            sheet.view.let { view ->
                val listener = ViewTreeObserver.OnGlobalLayoutListener {
                    // On each sheet layout, the stored fraction is reapplied with a fresh offset;
                    // applyScrollFraction returns early if neither value changed.
                    applyScrollFraction(scrollFraction, sheet.offset())
                }
                view.viewTreeObserver.addOnGlobalLayoutListener(listener)
                sheetLayoutListener = listener
                sheetLayoutView = view
            }

            // This is an identity check, so reattaching inside the same sheet does not register a
            // second callback.
            if (callbackSheet === sheet) {
                return@let
            }
            callbackSheet = sheet
            sheet.addCallback(object : BottomSheetBehavior.BottomSheetCallback() {

                override fun onSlide(bottomSheet: View, slideOffset: Float) {
                    // BottomSheetBehavior reports 1 when expanded and 0 when collapsed, so
                    // isAtBottom holds only while the sheet is fully expanded.
                    applyScrollFraction(slideOffset, sheet.offset())
                }

                override fun onStateChanged(bottomSheet: View, newState: Int) =
                    Unit
            })
        }
    }

    /**
     * callbackSheet is left set, so a later attach to the same sheet skips adding another
     * callback.
     */
    override fun onDetachedFromWindow() {
        sheetLayoutListener?.let { listener ->
            sheetLayoutView?.viewTreeObserver?.let { observer ->
                if (observer.isAlive) {
                    // A dead observer cannot be used, so in that case the listener is not removed;
                    // the references are cleared either way.
                    observer.removeOnGlobalLayoutListener(listener)
                }
            }
        }
        sheetLayoutListener = null
        sheetLayoutView = null
        super.onDetachedFromWindow()
    }

    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        super.onLayout(changed, l, t, r, b)

        // try to find sticky views
        findViewById<View>(stickyHeaderRes)?.let {
            stickyHeaderView = it
        }

        findViewById<View>(stickyFooterRes)?.let {
            stickyFooterView = it
        }

        // compute view's dimensions
        visibleHeight()

        // Each layout resubmits, and the debouncer runs the footer and scroll update after the
        // bursts of layouts stop.
        debouncer.submit(Unit)
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // skip if no maximum is provided
        val heightSpec = if (maxHeight > 0)
            // For example, with maxHeight 400 and a parent spec of EXACTLY 800, the child is
            // measured AT_MOST 400, whatever mode the parent used.
            MeasureSpec.makeMeasureSpec(maxHeight, MeasureSpec.AT_MOST)
        else
            heightMeasureSpec
        super.onMeasure(widthMeasureSpec, heightSpec)
    }

    override fun onScrollChanged(l: Int, t: Int, oldl: Int, oldt: Int) {
        super.onScrollChanged(l, t, oldl, oldt)
        // Listeners are notified before the header and footer move; both use the new top t, which
        // is also scrollY at this point.
        dispatchScroll(
            this,
            scrollX = scrollX,
            scrollY = scrollY,
            oldX = oldl,
            oldY = oldt
        )

        // update sticky header
        updateHeader(t)
        updateFooter()
    }

    override fun setOnScrollChangeListener(l: NestedScrollView.OnScrollChangeListener?) {
        // Every call throws, so listeners cannot replace the delegate-based dispatch.
        throw IllegalStateException("Use 'addOnScrollChangeListener' instead")
    }

    override fun onScrollStateChanged(type: ScrollState) {
        scrollDelegate.onScrollStateChanged(type)
    }

    fun dispatchScroll(view: View, scrollX: Int, scrollY: Int, oldX: Int, oldY: Int) {
        scrollDelegate.onScrolled(
            view,
            scrollX = scrollX,
            scrollY = scrollY,
            oldX = oldX,
            oldY = oldY
        )
    }

    private fun applyScrollFraction(f: Float, offset: Int) {
        // skip if no changes happened
        if (f == scrollFraction && offset == headerOffset) {
            // The float values are compared exactly. A repeated slide offset with the same sheet
            // offset causes no update.
            return
        }
        scrollFraction = f
        headerOffset = offset

        // check children visibility
        updateHeader(scrollY)
        updateFooter()
    }

    private fun offsetFromTop(child: View): Int {
        // check if we have already arrived at the top
        if (child === this) {
            // child must be a descendant of this view; otherwise the walk reaches a parent that is
            // null or not a View and throws.
            return 0
        }
        // return offset for current item
        return child.top + offsetFromTop(child.parent!! as View)
    }

    private fun visibleHeight(): Int {
        getGlobalVisibleRect(rect)
        return rect.height()
    }

    private fun isAtBottom(): Boolean {
        // This is true only when no further downward scroll is possible and the sheet fraction is
        // exactly 1.
        return !canScrollVertically(1) && scrollFraction == 1.0F
    }

    private fun updateHeader(scrollY: Int) {
        // update header view
        stickyHeaderView?.let {
            // check view's offset
            var offset = 0
            DialogManager.activeDialog()?.let { dialog ->
                val windowInsets = dialog.insets.windowInsets()
                val height = dialog.window.visibleFrame.height()
                if (windowInsets.bottomInset() + headerOffset > height) {
                    // For example, with a frame height of 1000, a bottom inset of 100 and
                    // headerOffset 950, 1050 > 1000 gives offset = top − 50.
                    offset = top + headerOffset - height
                }
            }

            // in second step check if header should be visible or hidden
            val showHeader = scrollY + offset > headerTop
            if (showHeader) {
                showHeader(scrollY + offset - headerTop)
            } else {
                hideHeader()
            }
            // This is stored after show or hide runs, so those methods still see the previous
            // state in headerShifted.
            headerShifted = showHeader
        }
    }

    private fun showHeader(offset: Int) {
        stickyHeaderView?.let { header ->
            // update header's position
            header.translationY = offset.toFloat()
            // Pinning also raises the header by the medium elevation dimension; hideHeader resets
            // the shift to 0.
            ViewHelper.setShift(header, DimenHelper.getDimension(R.dimen.elevation_medium).toFloat())

            if (!headerShifted) {
                for (extra in extras) {
                }
            }

            for (extra in extras) {
            }
        }
    }

    private fun hideHeader() {
        stickyHeaderView?.let { header ->
            // update header's position
            header.translationY = 0.0F
            ViewHelper.setShift(header, 0.0F)

            if (headerShifted) {
                for (extra in extras) {
                }
            }
        }
    }

    private fun updateFooter() {
        // update footer view
        stickyFooterView?.let {
            // This gives the footer's untranslated bottom in viewport coordinates. For example,
            // with a content offset of 300, height 50 and scrollY 0, the value is 350.
            val viewBottom = offsetFromTop(it) - scrollY + footerHeight
            val screenBottom = visibleHeight()
            val showFooter = viewBottom < screenBottom
            if (showFooter) {
                // For example, with viewBottom 350 and a visible height of 600, the footer moves
                // down by 250 to sit at the visible bottom.
                showFooter(screenBottom - viewBottom)
            } else {
                hideFooter()
            }
            footerPinned = showFooter
        }
    }

    private fun showFooter(offset: Int) {
        stickyFooterView?.let { footer ->
            // add dialog offset if needed
            var ofs = offset
            DialogManager.activeDialog()?.let {
                if (headerOffset > 0) {
                    // For example, with offset 250, headerOffset 900, a visible height of 600 and
                    // a top inset of 50, ofs becomes 250 + 250 = 500.
                    ofs += headerOffset - visibleHeight() - it.insets.windowInsets().topInset()
                }
            }

            // update footer's position
            footer.translationY = ofs.toFloat()

            if (!footerPinned) {
                for (extra in extras) {
                }
            }

            for (extra in extras) {
                isAtBottom()
            }
        }
    }

    private fun hideFooter() {
        stickyFooterView?.let { footer ->
            // reset footer's position
            footer.translationY = 0.0F

            if (footerPinned) {
                for (extra in extras) {
                }
            }
        }
    }
}
