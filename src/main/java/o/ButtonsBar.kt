package o

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.ImageButton
import android.widget.LinearLayout
import com.dradenia.android.library.core.R
import java.util.Hashtable
import app.Logger4

/**
 * View which holds and maintain different buttons, disable/enable, etc.
 */
class ButtonsBar : LinearLayout {

    // buttons click listener
    private var buttonsClickListener: ButtonsClickListener? = null

    private var overflowPopup: OverflowMenu? = null
    private val overflowItems = mutableListOf<OverflowItem>()
    /**
     * Long.MIN_VALUE means no overflow button exists yet.
     */
    private var overflowId: Long = Long.MIN_VALUE
    /**
     * Int.MAX_VALUE means no limit, so every item becomes a standalone button.
     */
    private var buttonLimit: Int = Int.MAX_VALUE

    /**
     * Click listener for buttons.
     */
    private val clickListener = OnClickListener { v -> this.onButtonClick(v) }
    /**
     * Long click listener.
     */
    private val longClickListener = OnLongClickListener { v -> this.onButtonLongClick(v) }

    /**
     * Internal button table. Inner long will identify program button ID.
     */
    private val buttons = Hashtable<Long, View>()

    // click listeners per item
    private val clickHandlers = Hashtable<Long, OnClickListener>()
    /**
     * Long-click handlers are stored as OnClickListener and are invoked through onClick.
     */
    private val longClickHandlers = Hashtable<Long, OnClickListener>()

    /**
     * Current color for drawing views.
     */
    private var contentColor: Int = ResourceUtils.themeColor(R.attr.colorOnButtonsBar)
    // internal padding for images
    private var imagePadding: Int = -1

    /**
     * Interface for listener of buttons.
     */
    interface ButtonsClickListener {
        /**
         * Event called when short click is done to one of buttons.
         *
         * @param buttonId
         * internal button ID
         * @param button
         * source view
         */
        fun onClick(buttonId: Long, button: ImageButton)

        /**
         * Event called when long click is done to one of buttons.
         *
         * @param buttonId
         * internal button ID
         * @param button
         * source view
         */
        fun onLongClick(buttonId: Long, button: ImageButton)
    }

    /**
     * Only one of width and weight is used. A weight of 0 selects the fixed width, and a padding
     * of -1 means the bar's imagePadding applies.
     */
    class ButtonParams private constructor(
        val width: Int,
        val weight: Float,
        val padding: Int
    ) {

        companion object {

            fun fromWidth(
                width: Int = ResourceUtils.dimenPx(R.dimen.toolbar_button_min_width),
                padding: Int = -1
            ): ButtonParams {

                return ButtonParams(width, 0F, padding)
            }

            fun fromWeight(weight: Float, padding: Int = -1): ButtonParams {

                return ButtonParams(0, weight, padding)
            }

            fun defaultParams(): ButtonParams {

                return fromWidth()
            }
        }
    }

    /**
     * Base constructor.
     *
     * @param context
     * source context
     * @param attrs
     * XML attributes
     */
    @JvmOverloads
    constructor(
        context: Context,
        attrs: AttributeSet? = null,
        defStyleAttr: Int = 0
    ):
            super(context, attrs, defStyleAttr) {
        // get custom values
        if (attrs != null) {
            val attributes = context.obtainStyledAttributes(attrs, R.styleable.ButtonsBar)
            try {
                // content color
                contentColor = attributes.getColor(
                    R.styleable.ButtonsBar_contentColor,
                    contentColor
                )
                // image padding
                imagePadding = attributes.getDimensionPixelSize(R.styleable.ButtonsBar_contentImagePadding, imagePadding)
            } finally {
                // The TypedArray is recycled even if reading an attribute throws.
                attributes.recycle()
            }
        }
    }

    /**
     * The color is read only when a button is created, so existing buttons keep their tint.
     */
    fun setContentColor(color: Int) {
        contentColor = color
    }

    /**
     * Method will forward any short click event to related listener.
     */
    private fun onButtonClick(view: View) {
        // Views not registered in buttons get -1. No handler is stored under -1, so the event goes
        // to the outer listener with that ID.
        val buttonId = findButtonId(view)
        // A per-button handler consumes the event, so the outer ButtonsClickListener is not
        // called.
        clickHandlers[buttonId]?.let {
            it.onClick(view)
            // no need to notify outer (originating) buttons handler
            return
        }
        // forward event
        buttonsClickListener?.onClick(buttonId, view as ImageButton)
    }

    /**
     * Method will forward any long click event to related listener.
     */
    private fun onButtonLongClick(v: View): Boolean {
        val buttonId = findButtonId(v)
        longClickHandlers[buttonId]?.let {
            it.onClick(v)
            // no need to notify outer (originating) buttons handler
            return true
        }
        // forward event
        buttonsClickListener?.onLongClick(buttonId, v as ImageButton)
        // Long clicks are always consumed, even with no listener, so Android does not fire a short
        // click after them.
        return true
    }

    private fun hideOverflow(view: View) {
        overflowPopup?.dismiss()
    }

    private fun onOverflowItemClick(e: OverflowItem, view: View) {
        e.onClick?.invoke(view)
    }

    private fun onOverflowItemLongClick(e: OverflowItem, view: View) {
        e.onLongClick?.invoke(view)
    }

    /**
     * @return the number of buttons in this view, including the overflow menu entry.
     */
    val buttonCount: Int
        get() = buttons.size

    /**
     * Add an item at the end of this button bar - either as a standalone button,
     * or as an overflow menu entry (if the item doesn't fit).
     */
    private fun placeItem(e: OverflowItem) {
        // An item becomes a standalone button while the item count is within buttonLimit, or while
        // the bar holds fewer than buttonLimit - 1 children. Example: buttonLimit 4 and 6 items on
        // an empty bar give three buttons, then the overflow button as the fourth child, then
        // three popup entries.
        if (overflowItems.size <= buttonLimit || childCount < (buttonLimit - 1)) {
            addButton(e.iconRes, e.params, { onOverflowItemClick(e, it) }, { onOverflowItemLongClick(e, it) })
                    .apply { isEnabled = e.enabled }
        } else {
            // The overflow button is created only once, with the next auto ID. The loop then finds
            // that ID so popup actions can later look up this same view.
            overflowPopup ?: run {
                overflowPopup = OverflowMenu(context, addButton(
                    R.drawable.ic_more_ver,
                    ButtonParams.fromWidth(ResourceUtils.dimenPx(R.dimen.toolbar_button_min_width)),
                    { hideOverflow(it) })
                    .apply {
                        for (key in buttons.keys) {
                            if (buttons[key] == this) {
                                overflowId = key
                            }
                        }
                    })
            }
            // A popup entry runs the item's onClick with the overflow button as the view, not a
            // view of its own, and always reports the action as handled.
            overflowPopup?.addItem(
                title = e.title,
                subTitle = e.label,
                iconRes = e.iconRes,
                action = {
                    e.onClick?.invoke(buttons[overflowId]!!)
                    true
                })?.apply {
                isEnabled = e.enabled
            }
        }
    }

    /**
     * Assemble buttons to this view. Number of buttons can be limited using the buttonLimit argument.
     */
    fun setButtons(buttonLimit: Int = Int.MAX_VALUE) {
        // The limit is stored before any items are placed, because placeItem reads it for each
        // item.
        this.buttonLimit = buttonLimit
        ButtonFactory.refresh(this, false)
        this.overflowItems.forEach { placeItem(it) }
    }

    @JvmOverloads
    fun createButton(
        id: Long,
        icon: Any,
        params: ButtonParams = ButtonParams.fromWeight(1F)
    ): ImageButton {
        val button: ImageButton = ButtonFactory.create(
            context,
            ImageButton::class.java,
            R.style.Button2_Icon_Panel
        )
        button.setOnClickListener(clickListener)
        button.setOnLongClickListener(longClickListener)
        // Int icons are resources tinted with contentColor. Other icon types go through
        // DrawableLoader untinted, and if loading fails the button is still added without an
        // image.
        if (icon is Int) {
            button.setImageResource(icon)
            button.setColorFilter(contentColor)
        } else {
            DrawableLoader.load(icon)?.let {
                button.setImageDrawable(it)
            } ?: run {
                val logger = LogCategory.default
                // The warning is written only when the logger's level priority is at or below
                // WARN.
                if (logger.minPriority.priority <= LogLevel.WARN.priority) {
                    Logger4.w(
                        null,
                        LogFormatter.format(logger, null),
                        "addButton($id, $icon, $params), unable to load an icon"
                    )
                }
            }
        }
        addToLayout(id, button, params)
        return button
    }

    /**
     * Add one item button (icon color) to layout.
     */
    fun addButton(
        icon: Int,
        params: ButtonParams = ButtonParams.fromWeight(1F),
        listener: OnClickListener,
        longListener: OnClickListener? = null
    ): ImageButton {
        // find next free button ID
        val nextButtonId = nextFreeId()
        // Buttons added here get an auto ID, and their clicks go to the given listeners rather
        // than the outer listener.
        val button = createButton(nextButtonId, icon, params)

        // set click event listener
        clickHandlers[nextButtonId] = listener

        // set long click listener (if there is one)
        if (longListener != null) {
            longClickHandlers[nextButtonId] = longListener
        }
        return button
    }

    /**
     * Add checkable button into layout.
     *
     * @param buttonId button ID
     * @param icon icon ID
     */
    @JvmOverloads
    fun createCheckable(
        buttonId: Long,
        icon: Int,
        params: ButtonParams = ButtonParams.fromWeight(1F)
    ): ImageButtonExCheckable {
        val button = ButtonFactory.create(
            context, ImageButtonExCheckable::class.java, R.style.Button2_Icon_Panel
        ).apply {
            setOnClickListener(clickListener)
            setOnLongClickListener(longClickListener)
            setImageResource(icon)
            setColorFilter(contentColor)
        }
        addToLayout(buttonId, button, params)
        return button
    }

    /**
     * Method that finds program button ID by view object.
     */
    private fun findButtonId(view: View): Long {
        for (key in buttons.keys) {
            if (buttons[key] == view) {
                return key
            }
        }
        return -1
    }

    /**
     * Find next free ID for button in table.
     */
    private fun nextFreeId(): Long {
        // Auto IDs come from 10000..11000. If every one of them is taken, 11000 is returned.
        for (i in 10000..11000) {
            if (buttons[i.toLong()] == null) {
                return i.toLong()
            }
        }
        return 11000
    }

    /**
     * Add view into layout.
     *
     * @param id
     * view ID
     * @param view
     * view to add
     * @param params
     * layout params
     */
    private fun addToLayout(id: Long, view: View, params: ButtonParams) {

        // layout for button
        val blp: LinearLayout.LayoutParams
        // A positive weight uses width 0 so LinearLayout shares the free space by weight.
        // Otherwise the fixed width applies.
        if (params.weight > 0) {
            blp = LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, params.weight)
        } else {
            blp = LayoutParams(params.width, LayoutParams.MATCH_PARENT)
        }
        // Padding of zero or more is set on all four sides. Padding of -1 falls back to the bar's
        // imagePadding on top and bottom only, and the style's horizontal padding stays.
        if (params.padding >= 0) {
            view.setPadding(params.padding, params.padding, params.padding, params.padding)
        } else if (imagePadding > 0) {
            view.setPadding(view.paddingLeft, imagePadding, view.paddingRight, imagePadding)
        }

        // add button into view
        addView(view, blp)
        // The ID is registered after addView. All click lookups depend on this table.
        buttons[id] = view
    }

    /**
     * Set listener for button actions.
     *
     * @param buttonsClickListener
     * button listener
     */
    fun setButtonsClickListener(buttonsClickListener: ButtonsClickListener) {
        this.buttonsClickListener = buttonsClickListener
    }

    /**
     * Enable or disable button of given ID.
     *
     * @param buttonId
     * button ID
     */
    fun setEnabled(buttonId: Long, enabled: Boolean) {
        buttons[buttonId]?.isEnabled = enabled
    }

    /**
     * Check if panel button is in checked/unchecked state.
     *
     * @param buttonId
     * button ID
     * @return `true` if button is in checked state
     */
    fun isButtonChecked(buttonId: Long): Boolean {
        return (buttons[buttonId] as ImageButtonExCheckable?)?.isChecked ?: false
    }

    /**
     * Set checked status to required view.
     *
     * @param buttonId
     * button ID
     * @param checked
     * checked status
     */
    fun setChecked(buttonId: Long, checked: Boolean) {
        buttons[buttonId]?.let {
            if (it is ImageButtonExCheckable) {
                it.isChecked = checked
            } else {
                val logger = LogCategory.default
                if (logger.minPriority.priority <= LogLevel.WARN.priority) {
                    Logger4.w(
                        null,
                        LogFormatter.format(logger, null),
                        "View $buttonId is not instance of 'ImageButtonExCheckable'"
                    )
                }
            }
        }
    }

    /**
     * Reset content of button bar into default state.
     */
    fun reset() {
        // After a reset the overflow button is rebuilt on the next overflow placement, and auto
        // IDs start again from 10000.
        buttons.clear()
        overflowItems.clear()
        overflowPopup = null
        overflowId = Long.MIN_VALUE

        // reset button listener
        clickHandlers.clear()
        longClickHandlers.clear()

        // reset view content
        ButtonFactory.refresh(this, false)
    }

}
