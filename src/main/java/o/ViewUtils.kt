/*
 * Adds Kotlin extensions to Android views for visibility, margins, padding, layout timing, images
 * and sliders. Every visibility helper ends in setVisibilityAnimated, which skips calls that would
 * not change anything and posts the real change through UiScheduler. When an animation type is
 * given, that posted change goes to ViewTransitions. Margin and padding setters change one side
 * and keep the others. The ImageView and Slider helpers wrap the platform setters and connect the
 * given formatter to the slider's listeners.
 */
package o

import android.graphics.Rect
import android.graphics.drawable.Animatable
import android.graphics.drawable.Drawable
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.ImageView
import com.google.android.material.slider.LabelFormatter
import com.google.android.material.slider.Slider
import o.UiHandler as UiScheduler
import o.ViewAnimation.Type as ViewAnimation
import o.SliderFormatter as ValueFormatter
import o.ViewHelper as ViewPadding

fun View.isGone(): Boolean = visibility == View.GONE

fun View.isInvisible(): Boolean = visibility == View.INVISIBLE

/**
 * Hides the view (GONE), animating with [anim] when given.
 */
fun View.makeGone(anim: ViewAnimation? = null) = setVisibilityAnimated(View.GONE, anim)

/**
 * Hides the view (INVISIBLE), animating with [anim] when given.
 */
fun View.makeInvisible(anim: ViewAnimation? = null) = setVisibilityAnimated(View.INVISIBLE, anim)

/**
 * Hides the view (INVISIBLE) so it keeps its place in the layout, animating with [anim] when given.
 */
fun View.makeHidden(anim: ViewAnimation? = null) = setVisibilityAnimated(View.INVISIBLE, anim)

/**
 * Shows the view, animating with [anim] when given.
 */
fun View.makeVisible(anim: ViewAnimation? = null) = setVisibilityAnimated(View.VISIBLE, anim)

/**
 * Shows or hides the view, animating with [anim] when given.
 */
fun View.setVisible(visible: Boolean, anim: ViewAnimation? = null) {
  // Hiding here uses GONE, so the view also gives up its layout space; use makeInvisible to keep
  // that space.
  if (visible) makeVisible(anim) else makeGone(anim)
}

/**
 * Returns true when a change was queued, not when it was applied: the comparison uses the
 * visibility at call time, while the assignment runs later in the posted block.
 */
fun View.setVisibilityAnimated(visibility: Int, anim: ViewAnimation? = null): Boolean {
  if (this.visibility == visibility)
    return false
  UiScheduler.post {
    if (anim != null)
      ViewTransitions.animate(this, visibility, anim)
    else {
      this.visibility = visibility
      invalidate()
    }
  }
  return true
}

fun View.updateVisibility(visibility: Int): Boolean {
  return setVisibilityAnimated(visibility)
}

fun View.hideView(): Boolean {
  return makeGone()
}

fun View.showView(): Boolean {
  return makeVisible()
}

/**
 * Compares on-screen pixel coordinates with ScreenMetrics, and partial overlap counts as on
 * screen; for example x = -30 with width 40 gives 10, which is not below 0, so the result is true,
 * and edges that only touch also pass.
 */
fun View.isOnScreen(): Boolean {
  val location = intArrayOf(0, 0)
  getLocationOnScreen(location)
  if (location[0] + width < 0) return false
  if (location[0] > ScreenMetrics.width) return false
  if (location[1] + height < 0) return false
  if (location[1] > ScreenMetrics.height) return false
  return true
}

fun View.setWidth(width: Int) {
  layoutParams.width = width
  requestLayout()
}

fun View.setHeight(height: Int) {
  layoutParams.height = height
  requestLayout()
}

fun View.setLeftMargin(leftMargin: Int) {
  // Throws ClassCastException unless the layout params are MarginLayoutParams; assigning them back
  // makes the view request a new layout.
  val params = (layoutParams as ViewGroup.MarginLayoutParams).apply {
    this.leftMargin = leftMargin
  }
  layoutParams = params
}

fun View.setRightMargin(rightMargin: Int) {
  val params = (layoutParams as ViewGroup.MarginLayoutParams).apply {
    this.rightMargin = rightMargin
  }
  layoutParams = params
}

fun View.setMargins(
  left: Int? = null,
  top: Int? = null,
  right: Int? = null,
  bottom: Int? = null
) {
  val params = (layoutParams as ViewGroup.MarginLayoutParams).apply {
    // The left and right arguments set the start and end margins, which follow the layout
    // direction; a null argument leaves that side unchanged.
    if (left != null) marginStart = left
    if (top != null) topMargin = top
    if (right != null) marginEnd = right
    if (bottom != null) bottomMargin = bottom
  }
  layoutParams = params
}

fun View.setPaddingLeft(padding: Int) {
  // An unchanged value skips the setPadding call entirely.
  if (paddingLeft != padding)
    setPadding(padding, paddingTop, paddingRight, paddingBottom)
}

fun View.setPaddingTop(padding: Int) {
  if (paddingTop != padding)
    setPadding(paddingLeft, padding, paddingRight, paddingBottom)
}

fun View.setPaddingRight(padding: Int) {
  if (paddingRight != padding)
    setPadding(paddingLeft, paddingTop, padding, paddingBottom)
}

fun View.setPaddingBottom(padding: Int) {
  if (paddingBottom != padding)
    setPadding(paddingLeft, paddingTop, paddingRight, padding)
}

fun View.boundsIn(ancestor: ViewGroup): Rect {
  val rect = Rect()
  // The drawing rect is in the view's own coordinates, including its scroll offset; the ancestor
  // call shifts it into ancestor coordinates and throws if this view is not its descendant.
  getDrawingRect(rect)
  ancestor.offsetDescendantRectToMyCoords(this, rect)
  return rect
}

fun View.runWhenLaidOut(block: () -> Unit) {
  // If the view is already laid out, the block runs at once, synchronously; otherwise it runs
  // once, at the first global layout where isLaidOut is true, and the listener then removes
  // itself.
  if (isLaidOut) return block()
  val viewTreeObserver = viewTreeObserver
  viewTreeObserver.addOnGlobalLayoutListener(
    object : ViewTreeObserver.OnGlobalLayoutListener {
      override fun onGlobalLayout() {
        if (!isLaidOut) return
        // The captured observer may have died; fall back to the view's current one.
        if (viewTreeObserver.isAlive) viewTreeObserver.removeOnGlobalLayoutListener(this)
        else this@runWhenLaidOut.viewTreeObserver.removeOnGlobalLayoutListener(this)
        block()
      }
    }
  )
}

fun ImageView.setImageResource(
  resId: Int,
  scaleType: ImageView.ScaleType? = null,
  padding: Int = 0
) {
  // Member functions take precedence over extensions, so this one-argument call is ImageView's own
  // setter, not recursion.
  setImageResource(resId)
  scaleType?.also { this.scaleType = it }
  // Runs even with the default of 0, so a padding value goes to ViewPadding on every call.
  ViewPadding.setPadding(this, padding)
}

fun ImageView.setImageDrawable(
  drawable: Drawable?,
  scaleType: ImageView.ScaleType? = null,
  padding: Int = 0
) {
  setImageDrawable(drawable)
  (drawable as? Animatable)?.also { it.start() }
  scaleType?.also { this.scaleType = it }
  ViewPadding.setPadding(this, padding)
}

fun ImageView.setDrawable(drawable: Drawable?) {
  // Passes a null scaleType so the current scale type is kept.
  setImageDrawable(drawable, scaleType = null)
}

fun Slider.setupSlider(
  value: Float,
  valueFrom: Float = 0f,
  valueTo: Float = 100f,
  stepSize: Float = 0f,
  formatter: ValueFormatter
) {
  // The range is set before the value so the value is applied against the new bounds.
  this.valueFrom = valueFrom
  this.valueTo = valueTo
  this.value = value
  this.stepSize = stepSize
  // Each call adds new listeners without removing earlier ones, so calling this twice makes the
  // formatter run twice per event.
  addOnSliderTouchListener(object : Slider.OnSliderTouchListener {
    override fun onStartTrackingTouch(slider: Slider) {
      formatter.onStartTracking(slider)
    }

    override fun onStopTrackingTouch(slider: Slider) {
      formatter.onStopTracking(slider)
    }
  })
  addOnChangeListener { slider, value, fromUser ->
    formatter.onValueChange(slider, value, fromUser)
  }
  setLabelFormatter(LabelFormatter { value ->
    formatter.format(value)
  })
  setOnTouchListener { _, _ ->
    // Keep the parent from intercepting the movement
    // so the slider handles it.
    parent.requestDisallowInterceptTouchEvent(true)
    // Returning false leaves the touch unconsumed so the slider still handles it.
    false
  }
}
