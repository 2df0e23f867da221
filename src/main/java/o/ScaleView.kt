/*
 * Shows a scale bar through ScaleRenderer, sized either from a fixed pixels-per-metre value or
 * from the current map projection. Clicking flips a stored mode between 1 and 2, and onMeasure
 * reads that mode to choose a desired width of 150 or 250 scaled units. The view's clickability
 * follows whether the map has a snapshot: onDraw turns it off without one and back on with one.
 */
package o

import android.content.Context
import android.graphics.Canvas
import android.util.AttributeSet
import android.view.View

class ScaleView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : View(context, attrs, defStyleAttr) {
    companion object {
        @JvmField
        val LIMIT = 8
    }
    private val renderer: ScaleRenderer = ScaleRenderer()
    /**
     * Zero or below means the value is taken from the current map projection instead.
     */
    private var scalePpm = 0f
    private var stretchDirection = StretchDirection.RIGHT
    private var orientation = Orientation.UP
    private var forceVisible = false

    enum class StretchDirection { LEFT, RIGHT }
    enum class Orientation { UP, DOWN }

    /**
     * Neither direction setter invalidates, so a change shows on the next redraw.
     */
    fun setStretchDirection(value: StretchDirection) {
        stretchDirection = value
    }

    fun setOrientation(value: Orientation) {
        orientation = value
    }

    fun setScalePpm(value: Float) {
        scalePpm = value
        invalidate()
    }

    /**
     * When set, the scale is drawn even if the map's show-scale preference is off.
     */
    fun setForceVisible(enabled: Boolean) {
        forceVisible = enabled
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // In edit mode neither the click listener nor the helper attach is installed.
        if (isInEditMode) return
        setOnClickListener {
            // The stored mode defaults to 1. Mode 1 becomes 2 and any other value becomes 1.
            if (isClickable) setMode((AppSettings.store().getValue("KEY_I_SCALE_VIEW_LAST_MODE", 1) as Number).toInt().takeIf { it == 1 }?.let { 2 } ?: 1)
        }
        ViewHelper.attach(this)
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val specW = MeasureSpec.getSize(widthMeasureSpec)
        val specH = MeasureSpec.getSize(heightMeasureSpec)
        val desiredW = (if ((AppSettings.store().getValue("KEY_I_SCALE_VIEW_LAST_MODE", 1) as Number).toInt() == 1) read(150f) else read(250f)).toInt()
        val desiredH = read(32f).toInt()
        val wMode = MeasureSpec.getMode(widthMeasureSpec)
        // UNSPECIFIED takes the desired size, EXACTLY takes the spec, and any other mode takes the
        // smaller of the two.
        val measuredW = when (wMode) {
            MeasureSpec.UNSPECIFIED -> desiredW
            MeasureSpec.EXACTLY -> specW
            else -> minOf(specW, desiredW)
        }
        val hMode = MeasureSpec.getMode(heightMeasureSpec)
        val measuredH = when (hMode) {
            MeasureSpec.UNSPECIFIED -> desiredH
            MeasureSpec.EXACTLY -> specH
            else -> minOf(specH, desiredH)
        }
        setMeasuredDimension(measuredW, measuredH)
    }

    override fun onDraw(c: Canvas) {
        if (isInEditMode) return
        // A positive fixed value skips the preference and snapshot checks and leaves clickability
        // untouched.
        if (scalePpm > 0f) {
            renderer.draw(c, scalePpm, orientation, stretchDirection)
            return
        }
        // The comparison with true treats a null preference value as hidden.
        if (PrefsRegistry.mapShowScale.resolveValue() != true && !forceVisible) return

        val content = MapContent.current()
        val snapshot = content.snapshot()
        // Without a snapshot, clicks are disabled so the mode cannot change while nothing is
        // shown.
        if (snapshot == null) {
            if (isClickable) isClickable = false
            return
        }
        if (!isClickable) isClickable = true
        val drawScale = content.projection().pixelsPerMeter()
        renderer.draw(c, drawScale, orientation, stretchDirection)
    }

    fun setMode(mode: Int) {
        AppSettings.store().setValue("KEY_I_SCALE_VIEW_LAST_MODE", mode)
        // requestLayout makes onMeasure run again with the new mode's width. The renderer's 60%
        // target then follows the new width.
        requestLayout()
    }

    // Calls o.access$300.read(float) reflectively; a failure surfaces as its cause.
    private fun read(value: Float): Float {
        try {
            return Class.forName("o.access\$300").getMethod("read", Float::class.javaPrimitiveType).invoke(null, value) as Float
        } catch (e: Throwable) {
            val cause = e.cause
            if (cause != null) throw cause
            throw e
        }
    }
}
