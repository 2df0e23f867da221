package o

import android.content.Context
import android.graphics.Canvas
import android.util.AttributeSet
import android.view.View
import android.widget.Checkable
import androidx.appcompat.widget.AppCompatImageView

/**
 * Image button that keeps a checked state, drawn as a fill of the checked colour under the image.
 */
class CheckableImageView @JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet? = null,
        defStyleAttr: Int = androidx.appcompat.R.attr.imageButtonStyle
) : AppCompatImageView(context, attrs, defStyleAttr), Checkable {

    private var checkedState = false
    private var checkedColor = 0
    private var broadcasting = false
    private var listener: CheckedChangeListener? = null

    fun setCheckedColor(color: Int) {
        checkedColor = color
        invalidate()
    }

    override fun performClick(): Boolean {
        // a button with a listener toggles, so click listeners see the new state
        if (listener != null) {
            toggle()
        }
        return super.performClick()
    }

    override fun isChecked(): Boolean = checkedState

    override fun setChecked(checked: Boolean) {
        if (checkedState == checked) {
            return
        }
        checkedState = checked
        refreshDrawableState()
        invalidate()
        if (broadcasting) {
            return
        }
        broadcasting = true
        listener?.onCheckedChanged(this, checked)
        broadcasting = false
    }

    override fun toggle() {
        isChecked = !checkedState
    }

    fun setOnCheckedChangeListener(listener: CheckedChangeListener?) {
        this.listener = listener
    }

    override fun onCreateDrawableState(extraSpace: Int): IntArray {
        val state = super.onCreateDrawableState(extraSpace + 1)
        if (checkedState) {
            View.mergeDrawableStates(state, CHECKED_STATE)
        }
        return state
    }

    override fun onDraw(canvas: Canvas) {
        if (checkedState && checkedColor != 0) {
            canvas.drawColor(checkedColor)
        }
        super.onDraw(canvas)
    }

    fun interface CheckedChangeListener {
        fun onCheckedChanged(view: CheckableImageView, isChecked: Boolean)
    }

    companion object {
        private val CHECKED_STATE = intArrayOf(android.R.attr.state_checked)
    }
}
