/*
 * A LinearLayout that acts as a single Checkable. After inflation it gathers every Checkable among
 * its descendants, and setChecked passes the new state to each of them, adds state_checked to its
 * own drawable state and repaints. When checked and given a nonzero color, it fills itself with
 * that color before drawing. Enabling or disabling it passes the flag to each direct child through
 * ViewEnabler.
 */
package o

import android.content.Context
import android.graphics.Canvas
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.Checkable
import android.widget.LinearLayout
import androidx.annotation.ColorInt
import java.util.ArrayList

class CheckableLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr), Checkable {
    private var checkedState: Boolean
    private var checkables: MutableList<Checkable>
    private var checkedColor: Int

    init {
        // LinearLayout skips onDraw by default, so without this the checked color would never be
        // painted.
        setWillNotDraw(false)
        checkedState = false
        checkables = ArrayList(1)
        checkedColor = 0
    }

    fun removeCheckable(checkable: Checkable) {
        checkables.remove(checkable)
    }

    fun setCheckedColor(@ColorInt color: Int) {
        checkedColor = color
    }

    override fun isChecked(): Boolean = checkedState

    override fun setChecked(checked: Boolean) {
        checkedState = checked
        // Only views gathered in onFinishInflate and not passed to removeCheckable receive the
        // state.
        for (checkable in checkables) {
            checkable.isChecked = checkedState
        }
        // refreshDrawableState reruns onCreateDrawableState, and invalidate reruns onDraw, so both
        // the drawable state and the color fill follow the new state.
        refreshDrawableState()
        invalidate()
    }

    override fun toggle() {
        isChecked = !checkedState
    }

    override fun onCreateDrawableState(extraSpace: Int): IntArray {
        // One extra slot is reserved so that mergeDrawableStates has room for state_checked.
        val drawableState = super.onCreateDrawableState(extraSpace + 1)
        if (isChecked) {
            mergeDrawableStates(drawableState, CHECKED_STATE_SET)
        }
        return drawableState
    }

    override fun onFinishInflate() {
        super.onFinishInflate()
        val count = childCount
        for (i in 0 until count) {
            val view = getChildAt(i)
            collectCheckables(view)
        }
    }

    /** Collects the view and its descendants that are [Checkable] so they follow this layout's state. */
    private fun collectCheckables(view: View) {
        // A Checkable ViewGroup is added itself and is still searched for Checkable descendants.
        if (view is Checkable) {
            checkables.add(view)
        }
        if (view is ViewGroup) {
            val count = view.childCount
            for (i in 0 until count) {
                val v = view.getChildAt(i)
                collectCheckables(v)
            }
        }
    }

    override fun setEnabled(enabled: Boolean) {
        super.setEnabled(enabled)
        val count = childCount
        for (i in 0 until count) {
            ViewEnabler.setViewEnabled(getChildAt(i), enabled)
        }
    }

    public override fun onDraw(c: Canvas) {
        if (checkedState) {
            // Zero is transparent, so it means no fill.
            if (checkedColor != 0) {
                c.drawColor(checkedColor)
            }
        }
        super.onDraw(c)
    }

    companion object {
        private val CHECKED_STATE_SET = intArrayOf(android.R.attr.state_checked)
    }
}
