/*
 * A layout that can be checked: while checkable and checked it adds the checked drawable state and
 * paints the theme highlight color under its normal drawing. A click toggles the state through
 * setChecked. Setting a checked-change listener also turns checkability on.
 */
package o

import android.content.Context
import android.graphics.Canvas
import android.util.AttributeSet
import android.view.View
import android.widget.Checkable

open class CheckableLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : BaseLayout(context, attrs, defStyleAttr), Checkable {
    private var checkable = false
    private var checked = false
    private var listener: OnCheckedChangeListener? = null
    private var notifying = false

    fun setCheckable(checkable: Boolean) {
        this.checkable = checkable
    }

    override fun isChecked(): Boolean {
        return checked
    }

    override fun setChecked(checked: Boolean) {
        // Only a real change refreshes the drawable state and redraws, so setting the same value
        // twice does nothing the second time.
        if (this.checked != checked) {
            this.checked = checked
            refreshDrawableState()
            if (!notifying) {
                notifying = true
                notifying = false
                // postInvalidate also works off the UI thread; onDraw then repaints the highlight
                // fill.
                postInvalidate()
            }
        }
    }

    override fun toggle() {
        setChecked(!isChecked())
    }

    fun setOnCheckedChangeListener(listener: OnCheckedChangeListener) {
        checkable = true
        this.listener = listener
        ViewRefresher.refresh(this)
    }

    private fun checkedColor(): Int {
        // Zero means no fill; onDraw skips drawColor for it.
        return if (checkable && checked) CompositeList.theme.highlightColor() else 0
    }

    override fun performClick(): Boolean {
        // The toggle comes before super.performClick, so a click listener already sees the new
        // state.
        toggle()
        return super.performClick()
    }

    override fun onCreateDrawableState(extraSpace: Int): IntArray {
        // One extra slot is reserved for the checked state merged in below.
        val states = super.onCreateDrawableState(extraSpace + 1)
        if (checkable && isChecked) {
            View.mergeDrawableStates(states, CHECKED_STATE_SET)
        }
        return states
    }

    override fun onDraw(c: Canvas) {
        val fillColor = checkedColor()
        if (fillColor != 0) {
            c.drawColor(fillColor)
        }
        super.onDraw(c)
    }

    override fun setOnClickListener(l: OnClickListener?) {
        super.setOnClickListener(l)
        ViewRefresher.refresh(this)
    }

    interface OnCheckedChangeListener

    companion object {
        private val CHECKED_STATE_SET = intArrayOf(android.R.attr.state_checked)
    }
}
