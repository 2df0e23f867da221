package o

import app.ViewUtils

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Point
import android.graphics.RectF
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.WindowInsetsControllerCompat
import com.dradenia.locus.features.mainActivity.components.MacScreenLock
import com.dradenia.locus.gis.core.MainActivityGis
import kotlin.math.PI
import kotlin.math.atan2
import kotlin.math.pow
import kotlin.math.sqrt
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import app.Logger4
import app.ActivityTracker
import app.AppEvents

/** Custom drag to unlock view with effect. */
class DragToUnlockView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null) : View(context, attrs) {

    /**
     * Radius (in pixels) of wave circle.
     */
    private var radius: Int = 0

    /**
     * Tick used as smaller iterator for rings.
     */
    private var tick: Int = 0

    /**
     * Indicates if some animation is running.
     */
    private var running: Boolean = false

    /**
     * Text to show on the arrow.
     */
    private var label: String = ""

    /**
     * Arrow position.
     */
    private lateinit var bounds: RectF

    /**
     * Initial value of bounds.
     */
    private lateinit var originalBounds: RectF

    /**
     * Point where touch is located.
     */
    private var touchPoint = Point()

    /**
     * Left offset of the arrow.
     */
    private var leftIntent: Float = 0f

    /**
     * Paints used in view.
     */
    private lateinit var textPaint: Paint
    private lateinit var labelPaint: Paint
    private lateinit var backgroundPaint: Paint
    private lateinit var ringPaint: Paint
    private lateinit var shadowPaint: Paint

    /**
     * Activity to which this view is connected to.
     */
    private var activity: BaseActivity? = null

    /**
     * Radius of the central circle, reaching it unlocks the view.
     */
    private var ringRadius: Float = 0f

    /**
     * Thread currently driving the tick loop.
     */
    @Volatile
    private var tickThread: Thread? = null

    /**
     * Initialize instance of class.
     *
     * @param context view context.
     * @param attrs special resource attributes.
     */
    init {
        setup()
    }

    /**
     * The offset is read only in setup(), so it applies on the next attach().
     */
    fun setLeftIntent(leftIntent: Float) {
        this.leftIntent = leftIntent
    }

    /**
     * Setup current view with default values.
     */
    fun setup() {
        // visual cue properties
        isClickable = true
        // The wave radius is fixed at 150 dp in pixels, for example 300 px at density 2.
        radius = (150f * resources.displayMetrics.density).toInt()
        label = ResourceUtils.getString(com.dradenia.locus.core.R.string.drag_to_unlock)

        // base text settings
        textPaint = Paint()
        textPaint.textAlign = Paint.Align.CENTER

        // text settings
        labelPaint = Paint(textPaint)
        PaintStyles.applyTextOutline(textPaint, labelPaint, Color.RED, Color.WHITE)
        MapStyles.setTextSizes(textPaint, labelPaint, 14f)

        // transparent view background
        setBackgroundColor(Color.TRANSPARENT)

        // small background paint for arrow
        backgroundPaint = Paint(textPaint)
        backgroundPaint.color = Color.argb(200, 30, 30, 30)

        // central circle
        shadowPaint = Paint().apply {
            isAntiAlias = true
            color = Color.DKGRAY
            style = Paint.Style.STROKE
            strokeWidth = dpToPx(3f)
            setShadowLayer(dpToPx(3f),0f,0f,Color.BLUE)
        }
        ringPaint = Paint(shadowPaint).apply {
            strokeWidth = dpToPx(2f)
            setShadowLayer(dpToPx(2f),0f,0f,Color.argb(150, 100, 100, 200))
        }

        // create bounds for arrow
        val arrowDist = dpToPx(10f)
        val startX = leftIntent + arrowDist
        val height = -textPaint.ascent() + textPaint.descent()
        val padding = dpToPx(8f)
        val startY = screenHeight() / 2f
        val halfWidth = textPaint.measureText(label) / 2
        // The label is drawn rotated, so the rectangle is text-height wide and label-width tall.
        bounds = RectF(startX - dpToPx(5f), startY - halfWidth - padding, startX + height  + padding, startY + halfWidth + dpToPx(5f)).also {
            originalBounds = RectF(it)
        }
        running = false
        touchPoint = Point()
        ringRadius = dpToPx(35f)
    }

    /**
     * To be called when View needs to draw itself.
     */
    override
        fun onDraw(c: Canvas) {

        // draw rings
        if (running) {

            // draw central circle
            c.drawCircle(screenWidth() / 2f, screenHeight() / 2f, ringRadius, shadowPaint)

            // draw all rings
            val bound = radius
            val alpha = 255f
            for (i in 0..3) {
                // get current ring  radius
                var rad = radius - tick % radius + (i * radius / 4)
                // The sum can reach up to twice the radius, so one subtraction is enough to bring
                // it back into 0..radius.
                if (rad > radius) {
                    rad -= radius
                } else if (rad < 0) {
                    rad += radius
                }

                // get current alpha for ring
                val threshold = bound * 0.75
                var a = 255
                if (rad > threshold) {
                    // Alpha fades linearly across the outer quarter of the ring range. With radius
                    // 400, a ring at 350 px gets (50 / 100) * 255 = 127, and one at 400 px gets 0.
                    a = ((bound - rad) / (bound / 4.0)).coerceAtMost(1.0)
                        .times(alpha)
                        .toInt()
                }

                // set alpha to paint
                ringPaint.alpha = a

                // draw ring
                c.drawCircle(screenWidth() / 2f, screenHeight() / 2f, rad.toFloat(), ringPaint)
            }
        }

        // rotate canvas
        c.save()
        val yDist: Double = screenHeight().toDouble()/2 - bounds.centerY()
        val xDist: Double = screenWidth().toDouble()/2 - bounds.centerX()
        // This is the angle in degrees from the arrow centre to the screen centre. Rotating by it
        // keeps the arrow pointing at the central circle while it is dragged.
        val quadrant = (atan2(yDist, xDist) * (180.0 / PI)).toFloat()
        c.rotate(quadrant, bounds.centerX(), bounds.centerY())

        c.drawRoundRect(bounds, dpToPx(3f), dpToPx(3f), backgroundPaint)

        // rotate canvas for label
        c.rotate(-90f, bounds.centerX(), bounds.centerY())

        // draw label
        c.drawText(label, bounds.centerX(), bounds.centerY() + dpToPx(5f), labelPaint)
        // This is drawn after labelPaint, so textPaint ends up on top.
        c.drawText(label, bounds.centerX(), bounds.centerY() + dpToPx(5f), textPaint)

        // finish
        c.restore()
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // Event subscription lasts only while the view is attached to a window, so ScreenLockEvent
        // is not delivered to a detached view.
        EventBus.getDefault().register(this)
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        EventBus.getDefault().unregister(this)
    }

    /**
     * Called when a touch screen motion event occurs.
     */
    override
        fun onTouchEvent(event: MotionEvent): Boolean {
        var b = true
        when (event.action) {
            // initial touch
            MotionEvent.ACTION_DOWN -> {
                // Dragging starts only from a touch inside the arrow. Any other touch is passed to
                // the default handling.
                if (bounds.contains(event.x, event.y)) {
                    touchPoint.x = event.x.toInt()
                    touchPoint.y = event.y.toInt()
                    running = true
                    tick = 0
                    // A new tick thread starts on each press and runs until `running` turns false
                    // or a newer press starts another one.
                    Thread(runnable).also { tickThread = it }.start()
                } else {
                    b = super.onTouchEvent(event)
                }
            }

            // touch moved
            MotionEvent.ACTION_MOVE -> {
                if (!running) {
                    b = super.onTouchEvent(event)

                } else {
                    // The arrow moves by the whole-pixel delta since the last event, because
                    // touchPoint stores truncated coordinates.
                    bounds.offset((event.x.toInt() - touchPoint.x).toFloat(), (event.y.toInt() - touchPoint.y).toFloat())
                    touchPoint.x = event.x.toInt()
                    touchPoint.y = event.y.toInt()

                    // check for hide view
                    val dist = sqrt((screenWidth() / 2.0 - touchPoint.x).pow(2.0) + (screenHeight() / 2.0 - touchPoint.y).pow(2.0))
                    // Unlocking depends on the finger reaching the central circle, not on the
                    // arrow's position.
                    if (dist < ringRadius) {
                        hide(false)
                    } else {
                        // make sure that view is updated correctly
                        invalidate()
                    }
                }
            }

            else -> {
                // reset
                bounds = RectF(originalBounds)
                // Up, cancel and every other action move the arrow back to its start and end the
                // tick loop.
                running = false

                // make sure that view is updated correctly
                invalidate()
                b = super.onTouchEvent(event)
            }
        }
        return b
    }

    /**
     * Runnable for executing tick.
     */
    private val runnable = Runnable {
        while (running && Thread.currentThread() === tickThread) {

            // check that activity is alive
            val activity = activity ?: break
            if (activity.isFinishing) {
                break
            }

            try {
                // About 15 ms per tick, so with radius 450 a full ring cycle takes about 6.75 s.
                Thread.sleep(15)
                if (Thread.currentThread() !== tickThread) {
                    break
                }
                tick++
            } catch (e: Exception) {
                Logger4.e(e, "")
            }
            // invalidate() is posted to the UI thread because this loop runs on a background
            // thread.
            this.activity!!.runOnUiThread {
                invalidate()
            }
        }
    }

    // INTERFACE

    /**
     * Set view to activity.
     *
     * @param activity BaseActivity to bind to.
     */
    fun attach(activity: BaseActivity) {
        // setup() restores the arrow, radii and idle state and picks up the current leftIntent.
        setup()
        this.activity = activity
        visibility= View.VISIBLE
        isFocusable = true

        // window bars management
        val manager = WindowInsetsControllerCompat(activity.window, ViewUtils.getRootView(activity))
        manager.setSystemBarsBehavior(WindowInsetsControllerCompat.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE)
        manager.hide(WindowInsetsCompat.Type.systemBars())
    }

    /**
     * Hide current view.
     *
     * @param forceHide `true` to skip notifying the screen lock component.
     */
    fun hide(forceHide: Boolean) {
        // check for  force hide
        if (!forceHide) {
            // A forced hide leaves the screen lock component's locked state unchanged.
            (activity as? MainActivityGis)?.panelHelper?.let {
                it.getPanel(MacScreenLock::class.java)
                    ?.setLocked(false)
            }
        }

        // hide view
        visibility = View.GONE
        isFocusable = false

        // show bars again
        activity.let {
            // System bars are restored only when the activity is not in immersive mode.
            if (it != null && !(it is CoreActivity && it.isImmersiveMode)) {
                val manager = WindowInsetsControllerCompat(it.window, ViewUtils.getRootView(it))
                manager.show(WindowInsetsCompat.Type.systemBars())
            }
        }
    }

    /**
     * Shows the view on current activity if enabled in preferences.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(e: AppEvents.ScreenLockEvent) {
        // The preference is read each time the event arrives, so a change takes effect without
        // re-registering.
        val show = HardwareButtonPrefs.autoOnScreenOff.value
        if (show) {
            val activity = ActivityTracker.currentActivity() ?: return
            attach(activity)
        }
    }

    /**
     * Converts value in dp to pixels.
     */
    private fun dpToPx(value: Float): Float {
        try {
            // A failure inside the invoked method is rethrown as its own cause instead of the
            // reflective wrapper.
            return Class.forName("o.access\$300")
                .getMethod("read", Float::class.javaPrimitiveType)
                .invoke(null, value) as Float
        } catch (e: Throwable) {
            // rethrow original cause of the reflective call
            throw e.cause ?: e
        }
    }

    /**
     * Width of the screen in pixels.
     */
    private fun screenWidth(): Int {
        return Class.forName("o.access\$300").getField("RemoteActionCompatParcelizer").getInt(null)
    }

    /**
     * Height of the screen in pixels.
     */
    private fun screenHeight(): Int {
        return Class.forName("o.access\$300").getField("IconCompatParcelizer").getInt(null)
    }
}
