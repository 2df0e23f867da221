package ui

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.widget.ListView
import com.dradenia.android.library.core.R

class ListViewEx : ListView, ScrollableView {

    constructor(context : Context)
            : this(context, null, android.R.attr.listViewStyle)
    constructor(context : Context, attrs : AttributeSet?)
            : this(context, attrs, android.R.attr.listViewStyle)
    constructor(context : Context, attrs : AttributeSet?, defStyle : Int)
            : super(context, attrs, defStyle) {

        // apply custom attributes
        if (attrs != null) {
            // Without attrs both shadow IDs stay -1. With attrs, a missing attribute falls back to
            // the default shadow views.
            val array = context.obtainStyledAttributes(attrs, R.styleable.ListViewEx)
            try {
                // read values
                shadowTopId = array.getResourceId(
                        R.styleable.ListViewEx_shadowTop, R.id.view_shadow_down)
                shadowBottomId = array.getResourceId(
                        R.styleable.ListViewEx_shadowBottom, R.id.view_shadow_up)
            } finally {
                // Recycled in finally, so the TypedArray is returned even if reading fails.
                array.recycle()
            }
        }
    }

    private val scrollHelper = ScrollHelper()

    /**
     * Property initializers run before the constructor body, so IDs read from attributes are not
     * reset to -1.
     */
    private var shadowTopId = -1

    private var shadowBottomId = -1

    /**
     * When view is attached to root, process shadows.
     */
    override fun onAttachedToWindow() {
        super.onAttachedToWindow()

        // process shadow
        ShadowHelper.processShadows(this, this, shadowTopId, shadowBottomId)
    }

    /**
     * After every layout, a scroll with equal old and new positions is posted 100 ms later, so
     * listeners refresh their state without any scroll delta.
     */
    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        super.onLayout(changed, l, t, r, b)

        // refresh scroll listener
        postDelayed({

            // Dispatch all scrolling objects. This is done to refresh
            // states of views.
            dispatchScroll(this, scrollX, scrollY, scrollX, scrollY)
        }, 100)
    }

    override fun onScrollChanged(l: Int, t: Int, oldl: Int, oldt: Int) {
        super.onScrollChanged(l, t, oldl, oldt)

        // track view scrolling
        dispatchScroll(this, scrollX, scrollY, oldl, oldt)
    }

    override fun setOnScrollChangeListener(l: View.OnScrollChangeListener?) {
        // Always throws; scroll listeners are added through addOnScrollChangeListener instead.
        throw IllegalStateException("Use 'addOnScrollChangeListener' instead")
    }

    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean {
        return if (isFastScrollEnabled) {
            // we are sure that fast scroll is enabled, from this perspective
            // we have to analyze touch event and return correct state

            // fast scroll enabled and some action is provided, disable fast
            // scroll and check state of list, if this list can be scrolled
            // at all
            isFastScrollEnabled = false
            // Asked first with fast scroll off, then on, to learn separately whether the list and
            // the fast scroller would intercept. For ACTION_DOWN both must agree; other actions
            // get a third standard call.
            val canScrollList = super.onInterceptTouchEvent(ev)

            // re-enable fast scroll
            isFastScrollEnabled = true
            val canScrollFastScroll = super.onInterceptTouchEvent(ev)

            // decide about interception based on action
            return if (ev.action == MotionEvent.ACTION_DOWN) {
                // if down action was catched, we can intercept it only if
                // list can be scrolled and also fast scroll accepted this action
                canScrollList && canScrollFastScroll
            } else {
                // every other action uses standard logic
                super.onInterceptTouchEvent(ev)
            }
        } else {
            // absolutely ok situation, standard logic can be used
            super.onInterceptTouchEvent(ev)
        }
    }

    override fun setValueType(type: ValueType) {
        scrollHelper.setValueType(type)
    }

    fun dispatchScroll(view: View, scrollX: Int, scrollY: Int, oldScrollX: Int, oldScrollY: Int) {
        scrollHelper.dispatchScroll(view, scrollX, scrollY, oldScrollX, oldScrollY)
    }
}
