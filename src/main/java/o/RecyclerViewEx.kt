/*
 * A RecyclerView that can cap its height and attaches top and bottom shadow views when it is
 * attached. Scroll changes go to listeners held by a ScrollChangeNotifier, both from
 * onScrollChanged and from a delayed post after each layout. Touches are intercepted only after
 * movement along a scrollable axis passes the touch slop.
 */
package o

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import androidx.recyclerview.widget.RecyclerView
import com.dradenia.android.library.core.R
import kotlin.math.abs

class RecyclerViewEx @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : RecyclerView(context, attrs, defStyleAttr), NamespaceList {

    private val scrollHelper = ScrollChangeNotifier()
    /**
     * -1 means no cap. Any positive value becomes an AT_MOST limit in onMeasure.
     */
    private var maxHeight: Int = -1
    /**
     * Both shadow ids stay -1 unless attributes are given; with attributes they default to
     * R.id.view_shadow_down and R.id.view_shadow_up.
     */
    private var shadowTopResId = -1
    private var shadowBottomResId = -1
    // touch events
    private var activePointerId: Int = -1
    private var initialTouchX = 0
    private var initialTouchY = 0
    /**
     * Pixels a move must exceed before interception. It is set from scaledTouchSlop and changed by
     * setScrollingTouchSlop.
     */
    private var touchSlop: Int

    init {
        if (attrs != null) {
            val arr = context.obtainStyledAttributes(attrs, R.styleable.RecyclerViewEx)
            try {
                this.shadowTopResId =
                    arr.getResourceId(R.styleable.RecyclerViewEx_shadowTop, R.id.view_shadow_down)
                this.shadowBottomResId =
                    arr.getResourceId(
                        R.styleable.RecyclerViewEx_shadowBottom,
                        R.id.view_shadow_up
                    )
            } finally {
                // Recycled in finally, so the typed array is released even if a lookup throws.
                arr.recycle()
            }
        }

        // set touch slop
        val conf = ViewConfiguration.get(context)
        touchSlop = conf.scaledTouchSlop
    }

    fun setMaxHeight(maxHeight: Int) {
        this.maxHeight = maxHeight
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        Order.attachShadows(this as NamespaceList, this, shadowTopResId, shadowBottomResId)
    }

    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        super.onLayout(changed, l, t, r, b)
        // Each layout posts another notification after 100 ms. The old and new positions are
        // equal, so listeners see the current offset with no delta.
        postDelayed({
            dispatchScroll(
                this
            )
        }, 100)
    }

    override fun onMeasure(widthSpec: Int, heightSpec: Int) {
        var height_spec = heightSpec
        if (maxHeight > 0) {
            // Replaces the parent's spec entirely. With maxHeight 400, even an EXACTLY 900 spec
            // becomes AT_MOST 400.
            height_spec = MeasureSpec.makeMeasureSpec(maxHeight, MeasureSpec.AT_MOST)
        }
        super.onMeasure(widthSpec, height_spec)
    }

    override fun onScrollChanged(l: Int, t: Int, oldl: Int, oldt: Int) {
        super.onScrollChanged(l, t, oldl, oldt)
        // Forwards the view's own scrollX and scrollY as the new position, together with the given
        // old values.
        this.notifyScrolled(this, this.scrollX, this.scrollY, oldl, oldt)
    }

    override fun setOnScrollChangeListener(l: View.OnScrollChangeListener) {
        // Blocks the platform listener so every listener is registered through scrollHelper.
        throw IllegalStateException("Use 'addOnScrollChangeListener' instead")
    }

    override fun setScrollingTouchSlop(slopConstant: Int) {
        super.setScrollingTouchSlop(slopConstant)
        val vc = ViewConfiguration.get(context)
        // Any other constant leaves touchSlop unchanged.
        when (slopConstant) {
            TOUCH_SLOP_DEFAULT -> this.touchSlop = vc.scaledTouchSlop
            TOUCH_SLOP_PAGING -> this.touchSlop = vc.scaledPagingTouchSlop
        }
    }

    override fun onInterceptTouchEvent(e: MotionEvent): Boolean {

        val action = e.actionMasked
        val actionIndex = e.actionIndex

        // process
        when (action) {
            MotionEvent.ACTION_DOWN -> {
                this.activePointerId = e.getPointerId(0)
                // Adding 0.5 before truncating rounds non-negative coordinates to the nearest
                // pixel, for example 10.6 to 11. These values are the baseline for later moves.
                this.initialTouchX = (e.x + 0.5f).toInt()
                this.initialTouchY = (e.y + 0.5f).toInt()
                return super.onInterceptTouchEvent(e)
            }
            MotionEvent.ACTION_POINTER_DOWN -> {
                // The newest pointer becomes the tracked one, and its position restarts the
                // baseline.
                this.activePointerId = e.getPointerId(actionIndex)
                this.initialTouchX = (e.getX(actionIndex) + 0.5f).toInt()
                this.initialTouchY = (e.getY(actionIndex) + 0.5f).toInt()
                return super.onInterceptTouchEvent(e)
            }
            MotionEvent.ACTION_MOVE -> {
                val index = e.findPointerIndex(this.activePointerId)
                // The tracked pointer is not in this event, so the view never intercepts it.
                if (index < 0) {
                    return false
                }

                val x = (e.getX(index) + 0.5f).toInt()
                val y = (e.getY(index) + 0.5f).toInt()

                // get scroll state
                if (this.scrollState != RecyclerView.SCROLL_STATE_DRAGGING) {

                     val dx = x - this.initialTouchX
                     val dy = y - this.initialTouchY

                    val canScrollHorizontally = this.layoutManager?.canScrollHorizontally() ?: false
                    val canScrollVertically = this.layoutManager?.canScrollVertically() ?: false

                    // decide if we should scroll RecyclerView
                    val canScrollX =
                        ((canScrollHorizontally &&
                                abs(dx) > touchSlop &&
                                (abs(dx) >= abs(dy) || canScrollVertically)))
                    val canScrollY =
                        ((canScrollVertically &&
                                abs(dy) > touchSlop &&
                                (abs(dy) >= abs(dx) || canScrollHorizontally)))

                    // if allowed, intercept touch
                    return ((canScrollX || canScrollY) && super.onInterceptTouchEvent(e))
                } else {
                    // Already dragging, so the default handling continues the drag.
                    return super.onInterceptTouchEvent(e)
                }
            }
            else -> {
                return super.onInterceptTouchEvent(e)
            }
        }
    }

    override fun addOnScrollChangeListener(listener: ScrollChangeListener) {
        this.scrollHelper.addListener(listener)
    }

    fun notifyScrolled(view: View, scrollX: Int, scrollY: Int, oldl: Int, oldt: Int) {
        this.scrollHelper.onScrollChanged(view, scrollX, scrollY, oldl, oldt)
    }

    companion object {

        const val DEFAULT_FLAG = 8

        private fun dispatchScroll(contact: RecyclerViewEx) {
            contact.notifyScrollChanged()
        }

        /**
         * Passes the current scroll as both the new and the old position, so listeners get a zero
         * delta.
         */
        private fun RecyclerViewEx.notifyScrollChanged() {
            this.notifyScrolled(this, this.scrollX, this.scrollY, this.scrollX, this.scrollY)
        }
    }
}
