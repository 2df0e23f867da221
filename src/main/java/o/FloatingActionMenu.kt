/*
 * A vertical LinearLayout that holds a main floating action button and, inserted above it, item
 * rows that each have a label and a small button reporting one action ID. Clicking the main button
 * calls toggle, which runs expand or collapse. Those methods rotate the main button through the
 * prebuilt open and close AnimatorSets and fade the visible items one after another through
 * delayed Handler posts. The shared isClosed flag flips only in a final delayed post, so the
 * delayed fades and later calls see the old state while the stagger runs. Item clicks go to the
 * single listener held in onItemSelected.
 */
package o

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.drawable.Drawable
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.os.Handler
import android.util.AttributeSet
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.animation.Interpolator
import android.widget.LinearLayout
import android.widget.TextView
import androidx.annotation.DrawableRes
import androidx.annotation.IdRes
import com.dradenia.android.library.core.R
import com.google.android.material.floatingactionbutton.FloatingActionButton

/**
 * Normal [FloatingActionButton] with possibility to add
 * several particular actions.
 */
class FloatingActionMenu @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr, R.style.FloatingActionMenu) {

    // main FAB
    private val mainButton: FloatingActionButton

    // animation variables
    private var openInterpolator: Interpolator? = null
    private var closeInterpolator: Interpolator? = null
    private var closeAnimator: ValueAnimator? = null
    private var openAnimator: ValueAnimator? = null

    /**
     * Changes only in the delayed callbacks posted at the end of expand and collapse, and
     * fadeInItem and fadeOutItem read it to decide whether to run.
     */
    private var isClosed = true
    private var transitionStyle = TRANSITION_STYLE_NONE
    private var side = SIDE_LEFT
    private var direction = DIRECTION_UP

    private var itemTint: ColorStateList? = null
    private var onItemSelected: ((FloatingActionMenu, Int) -> Unit)? = null

    private var itemsHidden = false

    private val openSet = AnimatorSet()
    private val closeSet = AnimatorSet()
    /**
     * Gap in milliseconds between item fades, which also sets when the state flips: (1 +
     * itemCount) * 50, so 3 items gives 200 ms.
     */
    private val itemDelay = 50L

    /**
     * Every delayed fade and state flip is posted here, so it runs on the looper of the thread
     * that built the view.
     */
    private val handler = Handler()

    init {

        // create FAB container
        orientation = VERTICAL
        gravity = Gravity.RIGHT or Gravity.CENTER_VERTICAL

        // add main content
        View.inflate(context, R.layout.view_floating_button_br, this)
        mainButton = findViewById(R.id.fab)
        // Clicks on the main button toggle the menu with animation.
        mainButton.setOnClickListener { toggle(true) }

        // read attributes form xml
        if (attrs != null) {
            readAttributes(attrs)
        }

        // Runs after readAttributes and reads direction, side and both interpolators now, so later
        // changes to those fields would not reach the AnimatorSets.
        setupAnimators()
    }

    /**
     * Set listener for notification when item submenu is clicked.
     *
     * @param listener listener itself.
     */
    fun setOnClickListener(listener: ((FloatingActionMenu, Int) -> Unit)?) {
        onItemSelected = listener
    }

    private fun readAttributes(attrs: AttributeSet) {
        val a = context.obtainStyledAttributes(attrs, R.styleable.FloatingActionMenu)
        try {
            mainButton.setImageResource(
                a.getResourceId(R.styleable.FloatingActionMenu_srcCompat, R.drawable.ic_add)
            )
        } finally {
            // Recycled in finally so the TypedArray is returned even if setting the image throws.
            a.recycle()
        }
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // The menu starts closed, so attaching opens it without animation; if it is already open,
        // expand returns at once.
        expand()
    }

    /**
     * With the defaults DIRECTION_UP and SIDE_LEFT, closing rotates the main button from 0 to -135
     * degrees and opening rotates it from -135 back to 0.
     */
    private fun setupAnimators() {
        // rotation of the main button depends on direction and side of the menu
        var toDeg = -135f
        val rotFromDeg: Float

        if (direction == DIRECTION_UP) {
            rotFromDeg = if (side == SIDE_LEFT) -135f else 135f
            if (side != SIDE_LEFT) {
                toDeg = 135f
            }
        } else {
            rotFromDeg = if (side == SIDE_LEFT) 135f else -135f
            if (side == SIDE_LEFT) {
                toDeg = 135f
            }
        }

        val anim = ObjectAnimator.ofFloat(mainButton, "rotation", 0.0f, toDeg)
        closeSet.play(anim)
        closeSet.interpolator = closeInterpolator
        closeSet.duration = 300

        val rotAnim = ObjectAnimator.ofFloat(mainButton, "rotation", rotFromDeg, 0.0f)
        openSet.play(rotAnim)
        openSet.interpolator = openInterpolator
        openSet.duration = 300
    }

    fun setAnimated(animated:Boolean) {
        // A duration of 0 makes the rotation jump straight to its end value.
        closeSet.duration = (if (animated) 300 else 0).toLong()
        openSet.duration = (if (animated) 300 else 0).toLong()
    }

    fun setMainImage(@DrawableRes image: Int) {
        mainButton.setImageResource(image)
    }

    /**
     * Add new submenu item.
     *
     * @param id        menu action ID.
     * @param title     menu action title.
     * @param iconRes   resource icon used for action.
     */
    fun addItem(@IdRes id:Int, title:CharSequence, @DrawableRes iconRes:Int) {
        val db = DrawableBuilder.create(iconRes)
        // The tint is applied only when itemTint is not null.
        itemTint?.let { db.setTint(it) }
        addItemView(id, title, db.build())
    }

    /**
     * Create new [View] form passed [Drawable]
     */
    fun addItemView(@IdRes id:Int, title:CharSequence, icon:Drawable) {

        // create layout
        val newView = LayoutInflater.from(context).inflate(R.layout.view_fab_menu_item, this, false)
        ViewEffects.showInstantly(newView)

        // init label
        val labelView = newView.findViewById<TextView>(R.id.text_view_label)
        labelView.text = title
        // The label and the button both report the same ID, so either one selects the item.
        labelView.setOnClickListener {
            notifyItemSelected(id)
        }

        // init icon
        val iconView = newView.findViewById<FloatingActionButton>(R.id.fab_button)
        iconView.setImageDrawable(icon)
        iconView.setOnClickListener {
            notifyItemSelected(id)
        }



        // Inserts the item before the last child, so each new item lands just above the view the
        // layout placed last.
        addView(newView, childCount - 1)
    }

    fun clearItems() {
        // Walks backwards so removals don't shift indices still to be visited; the first index is
        // past the end, where getChildAt returns null and fails the check.
        for (i in childCount downTo 0) {
            if (getChildAt(i) is LinearLayout) {
                removeViewAt(i)
            }
        }
    }

    private fun notifyItemSelected(id : Int) {
        // With no listener set, the click is ignored.
        onItemSelected?.let {
            it(this, id)
        }
    }


    /**
     * Either expand options list or close it
     */
    fun toggle(animated:Boolean) {
        if (isClosed) {
            expand(animated)
        } else {
            collapse(animated)
        }
    }


    fun collapse(animated:Boolean) {
        // Returns only if the flag already says closed; the flag flips at the end of the delayed
        // sequence.
        if (isClosed) return
        setAnimated(animated)
        if (transitionStyle != TRANSITION_STYLE_NONE) {
            closeAnimator?.start()
        }

        // Cancels the opening rotation so the two rotations don't fight over the button.
        openSet.cancel()
        closeSet.start()
        itemsHidden = true

        var itemCount = 0
        var delay = 0L
        // Goes from the last child to the first, so for three items the fades start at 0, 50 and
        // 100 ms from the bottom up.
        for (i in childCount - 1 downTo 0) {
            val v = getChildAt(i)
            // The main button is skipped, along with items that are already hidden.
            if (!ViewEffects.isHidden(v) && v != mainButton) {
                itemCount++
                if (animated) {
                    handler.postDelayed({ fadeOutItem(v) }, delay)
                    delay += itemDelay
                } else {
                    ViewEffects.hideInstantly(v)
                }
            }
        }
        // Marks the menu closed one gap after the last fade is scheduled, so each fade still sees
        // the menu as open and runs.
        handler.postDelayed(
            {
                isClosed = true
            },
            ((1 + itemCount) * itemDelay)
        )
    }

    fun expand(animated:Boolean = false) {
        if (!isClosed) return
        setAnimated(animated)
        if (transitionStyle != TRANSITION_STYLE_NONE) {
            openAnimator?.start()
        }
        closeSet.cancel()
        openSet.start()
        itemsHidden = false

        var itemCount = 0
        var delay = 0L
        // Expansion goes from the first child to the last, the reverse of collapse.
        for (i in 0 until childCount) {
            val v = getChildAt(i)
            if (!ViewEffects.isHidden(v) && v != mainButton) {
                itemCount++
                if (animated) {
                    handler.postDelayed({ fadeInItem(v) }, delay)
                    delay += itemDelay
                } else {
                    ViewEffects.showInstantly(v)
                }
            }
        }
        handler.postDelayed(
            {
                isClosed = false
            },
            ((1 + itemCount) * itemDelay)
        )
    }

    private fun fadeOutItem(v: View) {
        // A fade scheduled by collapse is dropped if the menu already counts as closed when it
        // runs.
        if (isClosed) {
            return
        }
        ViewEffects.animateOut(v, View.ALPHA)
    }

    private fun fadeInItem(v: View) {
        // A fade scheduled by expand runs only while the menu still counts as closed.
        if (!isClosed) {
            return
        }
        ViewEffects.animateIn(v, View.ALPHA)
    }

    /**
     * `true` while the menu is open; setting it opens or closes the menu (animated).
     */
    var isOpen: Boolean
        get() = !isClosed
        set(open) {
            // Setting the property always animates.
            if (open) expand(true) else collapse(true)
        }

    override fun setEnabled(enabled: Boolean) {
        super.setEnabled(enabled)
        // Passes the state on to the main button, which handles its own clicks.
        mainButton.isEnabled = enabled
    }

    companion object {

        /**
         * Each constant is 0, which is also the default of its field.
         */
        const val DIRECTION_UP = 0x00

        const val SIDE_LEFT = 0x00

        const val TRANSITION_STYLE_NONE = 0x00
    }

    /** Listener of the menu's items (the menu and the item's ID), as [setOnClickListener] sets it. */
    var onClickListener: ((FloatingActionMenu, Int) -> Unit)?
        @JvmName("getItemClickListener") get() = onItemSelected
        /**
         * The JvmName keeps this setter's JVM name apart from the setOnClickListener function
         * above, which takes the same parameter type.
         */
        @JvmName("setItemClickListener") set(value) {
            onItemSelected = value
        }

    /** Close the menu if it is open ([animated] with its transition). */
    fun close(animated: Boolean) {
        // Toggles only when the menu is open, so this call can only collapse.
        if (!isClosed) {
            toggle(animated)
        }
    }
}
