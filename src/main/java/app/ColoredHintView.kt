/*
 * Shows a hint card with a title, subtitle, optional icon and action button, and hides it for good
 * once the user dismisses it. The companion functions inflate a hint layout into a parent, pick up
 * the new view and hand it to a caller's setup block. During construction the view reads its XML
 * attributes, tints the card by mode, starts hidden and then shows itself unless the boolean
 * stored in AppSettings under its visibility key is true. markSeen stores true under that key and
 * hides the view. The nested Entry class is a circular image button whose pressed ring grows and
 * shrinks through an ObjectAnimator driving its animationProgress property.
 */
package app

import o.setGone
import o.setVisible
import o.ThemeColors
import o.ListItemView
import o.ColorHelper
import o.ViewVisibility
import o.setVisibleChanged
import o.AppSettings
import o.IconFactory

import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.os.Handler
import android.os.Looper
import android.util.AttributeSet
import android.util.TypedValue
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.Checkable
import android.widget.FrameLayout
import androidx.core.view.children
import com.dradenia.android.library.core.R
import java.security.InvalidParameterException
import kotlin.math.min

/**
 * View that should be used to display simple text information about controls in
 * some layout container. Top and bottom text, icon, style and visibility key
 * can be customized in XML layout file.
 */
class ColoredHintView @JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet? = null,
        defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    // key value in preferences store which indicates if hint was already seen
    private var visibilityKey: String = ""

    // content view with texts and icon
    private lateinit var contentView: ListItemView

    // action button of the hint
    private lateinit var actionButton: Button

    // style of created view
    private var mode = 0

    companion object {
        const val SIZE = 8

        /**
         * Inflate layout "view_styled_colored_hint_info" and initialize created
         * view, the last item in list [parent.children] with id colored_hint_view.
         */
        fun addInfo(parent: ViewGroup, key: String = "", listener: ColoredHintView.() -> Unit) {
            inflate(R.layout.view_styled_colored_hint_info, parent, key, listener)
        }

        /**
         * Inflate layout "view_styled_colored_hint_warning" and initialize created
         * view, the last item in list [parent.children] with id colored_hint_view.
         */
        fun addWarning(parent: ViewGroup, key: String = "", listener: ColoredHintView.() -> Unit) {
            inflate(R.layout.view_styled_colored_hint_warning, parent, key, listener)
        }

        /**
         * Looks up the last matching child rather than the first, so that earlier hints with the
         * same id in the parent are skipped. If no such child exists, neither the key nor the
         * listener is applied. defaultKey runs again here with the given key, so a blank key
         * replaces any key read from XML.
         */
        private fun inflate(resId: Int, parent: ViewGroup, key: String, listener: ColoredHintView.() -> Unit) {
            // inflate
            View.inflate(parent.context, resId, parent)
            // find it as the last
            parent.children.lastOrNull { it.id == R.id.colored_hint_view }?.let { v ->
                (v as ColoredHintView).let { h ->
                    // update key
                    h.defaultKey(key)
                    // let caller set up the view
                    listener(h)
                }
            }
        }
    }

    /**
     * All setup reads from the styled attribute array, which must be recycled in the finally block
     * even if an unsupported mode throws.
     */
    init {
        // read basic values from a set
        val attr = context.obtainStyledAttributes(attrs, R.styleable.ColoredHintView)

        try {
            // inflate layout into container
            View.inflate(context, R.layout.colored_hint_inner, this)

            // apply base visual properties according mode
            (findViewById<View>(R.id.colored_hint_inner_card) as CustomCardView).let {
                // read mode type
                mode = attr.getInt(R.styleable.ColoredHintView_chv_mode, mode)

                // basic auto-setup
                when (mode) {
                    // Mode picks which theme color tints the card background: 0 uses the accent
                    // color, 1 the info color and 2 the warning color.
                    0 -> CardStyler.setBackgroundColor(it, ColorHelper.withAlpha(ThemeColors.colorAccent(), 25))
                    1 -> CardStyler.setBackgroundColor(it, ColorHelper.withAlpha(ThemeColors.colorInfo(), 63))
                    2 -> CardStyler.setBackgroundColor(it, ColorHelper.withAlpha(ThemeColors.colorWarning(), 63))
                    else -> throw InvalidParameterException("Unsupported style: $mode")
                }
            }

            // top content
            contentView = findViewById(R.id.list_item_view_content)
            // contentView must be assigned before these calls, because setTextPrim and setTextSec
            // delegate to it.
            setTextPrim(attr.getString(R.styleable.ColoredHintView_chv_title) ?: "")
            setTextSec(attr.getString(R.styleable.ColoredHintView_chv_subtitle) ?: "")

            // setup icon from attributes
            val iconId = attr.getResourceId(R.styleable.ColoredHintView_chv_icon, 0)
            // A tint of 0 is passed through to setIcon unchanged when the attribute is absent.
            val colorTint = attr.getColor(R.styleable.ColoredHintView_chv_icon_tint, 0)
            if (iconId != 0) {
                setIcon(iconId, colorTint)
            } else {
                // Without an icon resource, display mode 0 is used; setIcon switches to mode 1.
                contentView.setDisplayMode(0)
            }

            // setup action button
            actionButton = findViewById(R.id.button_action)
            // The button and the view start hidden. defaultKey then shows the button when a key
            // exists, and applyVisibility decides whether the view is shown.
            actionButton.setGone()
            this.setGone()

            // read visibility key
            defaultKey(attr.getString(R.styleable.ColoredHintView_chv_visibility_key) ?: "")
        } finally {
            attr.recycle()
        }
    }

    /**
     * Set new visibility key for current view and apply it (view visibility
     * is set according current value of this key).
     */
    private fun defaultKey(key: String) {
        // initialize key first
        visibilityKey = key

        // auto-handle default action
        if (key.isNotBlank()) {
            setButton(R.string.ive_got_it) { markSeen() }
            actionButton.setVisible()
        }

        // apply state to view
        applyVisibility(null)
    }

    /**
     * Set default visibility state according stored visibility key.
     */
    fun applyVisibility(av: ViewVisibility.Listener?) {
        // With no key there is nothing to look up, so the hint is always shown.
        if (visibilityKey.isBlank()) {
            setVisibleChanged(av)
            return
        }
        // check value of visibility key
        if (AppSettings.getBoolean(visibilityKey, false)) {
            // A stored true means the user already dismissed this hint. A missing value counts as
            // false, so the hint is shown.
            setGone(av)
        } else {
            setVisibleChanged(av)
        }
    }

    /**
     * Set current value as seen in internal store.
     */
    fun markSeen() {
        // at first write into store
        if (visibilityKey.isNotBlank()) {
            // The flag is written only for a non-blank key, but the view is hidden either way.
            AppSettings.put(visibilityKey, true)
        }

        // and hide hint panel
        setGone()
    }

    /**
     * Change text displayed on top of hint item.
     */
    fun setTextPrim(text: CharSequence) {
        contentView.setTextPrim(text)
    }

    /**
     * Change text displayed on bottom of hint item.
     */
    fun setTextSec(text: CharSequence) {
        contentView.setTextSec(text)
    }

    /**
     * Change current icon within item.
     */
    fun setIcon(iconResId: Int, colorTint: Int = 0) {
        // Mode 1 is set before the icon so the content view shows it; the drawable gets the tint
        // and is built through IconFactory.
        contentView.setDisplayMode(1)
        contentView.setIcon(IconFactory.fromResource(iconResId).tint(colorTint).build())
    }

    /**
     * Change button displayed by this view.
     */
    fun setButton(stringResId: Int, listener: () -> Unit) {
        // Replaces any earlier click listener, including the default markSeen handler installed by
        // defaultKey.
        actionButton.setText(stringResId)
        actionButton.setOnClickListener { listener() }
        actionButton.setVisible()
    }

    /**
     * Change right button (menu item) of the content view.
     */
    fun setButtonRight(itemId: Int, listener: (View) -> Unit) {
        contentView.setMenuItem(itemId, listener)
    }

    /**
     * Circular button with animated ring when pressed, optionally checkable.
     */
    open class Entry : BaseImageButton, Checkable {

        /**
         * Fill color used when the button is neither pressed nor checked; setup overwrites this
         * default with 0 unless the XML supplies a color.
         */
        private var colorBg: Int = Color.BLACK
        /**
         * Color shown while pressed or checked, used both for the ring and for the inner fill.
         */
        private var colorPress: Int = 0
        /**
         * Maximum ring width in pixels, 4dp by default. It sets the ring stroke width, the
         * animation range and the inset of the inner circle.
         */
        private var pressedRingWidth: Int = 0

        private var checkable: Boolean = false

        private var onCheckedChangeListener: OnCheckedChangeListener? = null
        private var checked: Boolean = false
        /**
         * Guards setChecked against running its body again while it is already in progress.
         */
        private var updating: Boolean = false

        @JvmField
        var allowAlphaPattern: Boolean = false

        private lateinit var circlePath: Path
        /**
         * Radii are computed in onSizeChanged and stay 0 until the view is first sized.
         */
        private var outerRadius = 0
        private var innerRadius = 0

        private lateinit var fillPaint: Paint
        private lateinit var backgroundPaint: Paint
        private var alphaPattern: CheckerPatternDrawable? = null

        private lateinit var ringPaint: Paint

        /**
         * Current extra ring radius, animated between 0 and pressedRingWidth.
         */
        private var animationProgressValue: Float = 0f
        private lateinit var animator: ObjectAnimator

        constructor(context: Context) : super(context) {
            setup(context, null)
        }

        constructor(context: Context, set: AttributeSet?) : super(context, set) {
            setup(context, set)
        }

        constructor(context: Context, set: AttributeSet?, i: Int) : super(context, set, i) {
            setup(context, set)
        }

        open fun getColorBg(): Int = colorBg

        open fun setColorBg(value: Int) {
            colorBg = value
            // backgroundPaint must already exist, so setup creates the paints before calling this.
            backgroundPaint.color = colorBg
            invalidate()
        }

        open fun setColorPress(value: Int) {
            colorPress = value
            ringPaint.color = value
            // Setting the color resets the paint's alpha, so the fixed alpha of 75 is applied
            // after it to keep the ring translucent.
            ringPaint.alpha = 75
            invalidate()
        }

        open fun isAllowAlphaPattern(): Boolean = allowAlphaPattern

        open fun setAllowAlphaPattern(value: Boolean) {
            allowAlphaPattern = value
        }

        open fun isCheckable(): Boolean = checkable

        open fun setCheckable(value: Boolean) {
            checkable = value
        }

        open fun setOnCheckedChangeListener(listener: OnCheckedChangeListener?) {
            onCheckedChangeListener = listener
        }

        open fun getAnimationProgress(): Float = animationProgressValue

        // called by the animator through the "animationProgress" property
        @Suppress("unused")
        open fun setAnimationProgress(value: Float) {
            animationProgressValue = value
            invalidate()
        }

        private fun setup(context: Context, set: AttributeSet?) {
            var colorBg = 0
            var colorPress = ThemeColors.colorAccent()
            var checked = false
            // Without attributes clickable stays false. With attributes it defaults to true unless
            // android:clickable says otherwise.
            var clickable = false
            checkable = false

            pressedRingWidth = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4f,
                    resources.displayMetrics).toInt()
            if (set != null) {
                val a = context.obtainStyledAttributes(set, R.styleable.CircleButton)
                checkable = a.getBoolean(R.styleable.CircleButton_cb_checkable, checkable)
                clickable = a.getBoolean(R.styleable.CircleButton_android_clickable, true)
                colorBg = a.getColor(R.styleable.CircleButton_cb_color_bg, colorBg)
                colorPress = a.getColor(R.styleable.CircleButton_cb_color_press,
                        colorPress)
                // A dimension attribute, if present, overrides the 4dp default.
                pressedRingWidth = a.getDimension(R.styleable.CircleButton_cb_pressed_ring_width,
                            pressedRingWidth.toFloat()).toInt()
                a.recycle()
            }

            circlePath = Path()
            fillPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
                style = Paint.Style.FILL
            }
            backgroundPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
                style = Paint.Style.FILL
            }
            ringPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
                style = Paint.Style.STROKE
            }
            ringPaint.strokeWidth = pressedRingWidth.toFloat()
            isFocusable = true
            isClickable = clickable
            setCheckable(checkable)
            // The animator is not created yet at this point; setChecked and setPressed check
            // isInitialized so that calls made earlier, such as this one, skip animation.
            isChecked = checked
            setColorBg(colorBg)
            setColorPress(colorPress)
            setAllowAlphaPattern(false)
            // The animator starts with an empty range; each animate method sets its own values
            // before starting.
            animator = ObjectAnimator.ofFloat(this, "animationProgress", 0f, 0f)
        }

        override fun performClick(): Boolean {
            // Toggles before the click listener runs, so the listener sees the new checked state.
            // On a non-checkable button setChecked ignores the toggle.
            toggle()
            return super.performClick()
        }

        override fun toggle() {
            isChecked = !checked
        }

        override fun setChecked(checked: Boolean) {
            if (!isCheckable())
                return
            // Only a real change runs the work below, so setting the same value twice does
            // nothing.
            if (this.checked != checked) {
                this.checked = checked
                refreshDrawableState()
                if (updating)
                    return
                updating = true
                if (this.checked)
                    fillPaint.color = ThemeColors.colorAccent()
                else
                    fillPaint.color = Color.TRANSPARENT
                if (::animator.isInitialized) {
                    if (this.checked)
                        // Checking starts a repeating pulse, and unchecking plays the ring shrink
                        // once.
                        pulse()
                     else
                        animateOut()

                }
                updating = false
                postInvalidate()
            }
        }

        override fun isChecked(): Boolean {
            // A non-checkable button always reports false, even if the checked field is true.
            return isCheckable() && checked
        }

        override fun setPressed(pressed: Boolean) {
            super.setPressed(pressed)
            if (::animator.isInitialized) {
                if (pressed)
                    animateIn()
                 else
                    animateOut()
            }
        }

        private fun animateOut() {
            // Always shrinks from the full ring width rather than from the current progress.
            animator.setFloatValues(pressedRingWidth.toFloat(), 0f)
            startOnce()
        }

        private fun animateIn() {
            // Grows from the current progress, so a release followed by a quick press continues
            // smoothly.
            animator.setFloatValues(getAnimationProgress(), pressedRingWidth.toFloat())
             startOnce()
        }

        private fun pulse() {
            // The pulse starts after 250 ms on the main looper and is skipped if the button was
            // unchecked in the meantime. It runs 0 to full width and back to 0, repeating forever.
            Handler(Looper.getMainLooper()).postDelayed(Runnable {
                if (!isChecked)
                    return@Runnable
                animator.setFloatValues(0f, pressedRingWidth.toFloat(), 0f)
                startLooping()
            }, 250)
        }

        private fun startOnce() {
            val animationDuration = resources.getInteger(android.R.integer.config_shortAnimTime)

            animator.duration = animationDuration.toLong()
            // repeatCount is reset because startLooping may have left it at INFINITE.
            animator.repeatCount = 0
            animator.start()
        }

        private fun startLooping() {
            val animationDuration = resources.getInteger(android.R.integer.config_shortAnimTime)

            // A single loop lasts ten times the platform's short animation time.
            animator.duration = animationDuration * 10L
            animator.repeatCount = ValueAnimator.INFINITE
            animator.start()
        }

        /**
         * Worked example for a 100x100 view with an 8px ring: outerRadius is 50 and innerRadius is
         * 38. The ring is drawn at radius 38 to 46, the clip and fill circle at radius 42, and the
         * content is scaled by 0.84 at rest and 0.74 at full progress.
         */
        override fun onDraw(canvas: Canvas) {
            val w = width / 2f
            val h = height / 2f

            var colorValue = colorBg
            if (isPressed || isChecked) {
                canvas.drawCircle(w, h, innerRadius + getAnimationProgress(), ringPaint)
                colorValue = colorPress
            }

            canvas.save()
            circlePath.reset()
            circlePath.addCircle(w, h, (outerRadius - pressedRingWidth).toFloat(), Path.Direction.CW)
            canvas.clipPath(circlePath)

            // The checker pattern is created on the first draw with the size at that moment and
            // reused afterwards.
            if (isAllowAlphaPattern()) {
                var pattern = alphaPattern
                if (pattern == null) {
                    pattern = CheckerPatternDrawable(DisplayUtils.dpToPx(5f).toInt())
                    pattern.setBounds(0, 0, width, height)
                    alphaPattern = pattern
                }
                pattern.draw(canvas)
            }

            backgroundPaint.color = colorValue
            // A transparent fill is skipped, so the checker pattern or the view background shows
            // through.
            if (backgroundPaint.color != Color.TRANSPARENT) {
                canvas.drawCircle(w, h, (outerRadius - pressedRingWidth).toFloat(), backgroundPaint)
            }
            // Shrinks the drawn image to fit inside the fill circle, and shrinks it a further
            // tenth as the ring reaches full width.
            val scale = (outerRadius - pressedRingWidth).toFloat() / outerRadius - (getAnimationProgress() / pressedRingWidth) / 10f
            canvas.scale(scale, scale, w, h)
            super.onDraw(canvas)
            canvas.restore()
        }

        override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
            super.onSizeChanged(w, h, oldw, oldh)
            outerRadius = min(w, h) / 2
            // The inner radius is one and a half ring widths inside the outer edge, so a
            // full-width stroke centered on the largest ring radius stays within the view bounds.
            innerRadius = outerRadius - pressedRingWidth - pressedRingWidth / 2
        }

        interface OnCheckedChangeListener
    }
}
