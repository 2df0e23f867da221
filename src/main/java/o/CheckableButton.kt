/*
 * An image button that toggles a checked flag on each click and reports changes to one listener.
 * It exposes state_checked to its drawables and fills itself with checkedColor while checked.
 */
package o

import android.content.Context
import android.graphics.Canvas
import android.util.AttributeSet
import android.view.View
import android.widget.Checkable
import androidx.appcompat.widget.AppCompatImageButton

class CheckableButton @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = androidx.appcompat.R.attr.imageButtonStyle
) : AppCompatImageButton(context, attrs, defStyleAttr), Checkable {
  private var checkedState: Boolean = false
  private var checkedColor: Int = 0
  private var broadcasting: Boolean = false

  private var onCheckedChangeListener: OnCheckedChangeListener? = null

  init {
    // Layout previews skip the theme lookup, leaving checkedColor at 0, which onDraw treats as no
    // fill.
    if (!isInEditMode) {
      checkedColor = ThemeColors.highlightColor()
    }
  }

  fun setCheckedColor(color: Int) {
    this.checkedColor = color
  }

  override fun performClick(): Boolean {
    // Toggling first means click listeners run by super.performClick already see the new state.
    toggle()
    return super.performClick()
  }

  override fun isChecked(): Boolean {
    return checkedState
  }

  override fun setChecked(checked: Boolean) {
    if (checkedState != checked) {
      checkedState = checked
      refreshDrawableState()
      // Avoid infinite recursions if setChecked() is called from a listener
      if (broadcasting) {
        return
      }
      broadcasting = true
      onCheckedChangeListener?.onCheckedChanged(this, checkedState)
      broadcasting = false
      postInvalidate()
    }
  }

  override fun toggle() {
    isChecked = !checkedState
  }

  override fun onCreateDrawableState(extraSpace: Int): IntArray {
    // One extra slot is reserved for the state_checked entry merged in below.
    val drawableState = super.onCreateDrawableState(extraSpace + 1)
    if (isChecked) {
      View.mergeDrawableStates(drawableState, CHECKED_STATE)
    }
    return drawableState
  }

  override fun onDraw(c: Canvas) {
    // Filling before super.onDraw keeps the image on top of the color.
    if (checkedState && checkedColor != 0) {
      c.drawColor(checkedColor)
    }
    super.onDraw(c)
  }

  fun setOnCheckedChangeListener(listener: OnCheckedChangeListener?) {
    onCheckedChangeListener = listener
  }

  interface OnCheckedChangeListener {
    fun onCheckedChanged(view: CheckableButton, isChecked: Boolean)
  }

  companion object {

    private val CHECKED_STATE = intArrayOf(android.R.attr.state_checked)
  }
}
