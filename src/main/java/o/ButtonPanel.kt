package o

import android.content.Context
import android.content.DialogInterface.BUTTON_NEGATIVE
import android.content.DialogInterface.BUTTON_NEUTRAL
import android.content.DialogInterface.BUTTON_POSITIVE
import android.util.AttributeSet
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import android.widget.Space
import androidx.annotation.ColorInt
import com.dradenia.android.library.core.R

/**
 * Custom view panel with three different buttons on it in a row and option to have different
 * style for each of them.
 *
 * @constructor Create new button panel.
 */
class ButtonPanel @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
    LinearLayout(context, attrs, defStyleAttr) {

    /** Left button with active style. */
    private lateinit var leftButton: Button

    /** Right button with active style. */
    private lateinit var rightButton: Button

    /** Middle button with active style. */
    private lateinit var middleButton: Button

    /** Current selected style of positive button. */
    private var positiveStyle: Int

    /** Current selected style of negative button. */
    private var negativeStyle: Int

    /** Current selected style of neutral button. */
    private var neutralStyle: Int

    /** What to do when item is clicked, so that dialog can be closed for example. */
    private var closeAfter: (() -> Unit)? = null

    companion object {
        const val GONE = View.GONE
    }

    /**
     * Order matters: defaults are set first, XML attributes may then override them, and only then
     * are buttons built with the final styles.
     */
    init {
        // apply base orientation
        orientation = HORIZONTAL
        gravity = Gravity.CENTER

        // set initial value of styles
        positiveStyle = 1
        // Style 1 selects the raised layout in createButton.
        negativeStyle = 1
        neutralStyle = 1

        // read attributes
        if (attrs != null) {
            readAttributes(attrs)
        }

        // create containers
        buildButtons()
    }

    /**
     * Pass null to stop clicks from closing anything.
     */
    fun setCloseAfter(callback: (() -> Unit)?) {
        this.closeAfter = callback
    }

    /**
     * Read basic skin attributes.
     */
    private fun readAttributes(attrs: AttributeSet) {
        // The typed array is recycled in finally, so it is released even if reading a value
        // throws.
        context.obtainStyledAttributes(attrs, R.styleable.PanelButtons).apply {
            try {
                // read global style for all buttons
                val globalStyle = getInt(R.styleable.PanelButtons_buttonsAll, 1)

                // read button styles
                positiveStyle = getInt(R.styleable.PanelButtons_buttonPositive, globalStyle)
                // Each button's own attribute wins, then buttonsAll, then style 1.
                negativeStyle = getInt(R.styleable.PanelButtons_buttonNegative, globalStyle)
                neutralStyle = getInt(R.styleable.PanelButtons_buttonNeutral, globalStyle)
            } finally {
                recycle()
            }
        }
    }

    /**
     * Build all necessary buttons.
     */
    private fun buildButtons() {

        // get layout inflater
        val layoutInflater = LayoutInflater.from(context)

        // left button
        leftButton = createButton(neutralStyle, layoutInflater).apply {
            addView(this)
        }

        // add empty space to separate left and rest
        addView(Space(context).apply {
            // Zero width with weight 1 makes this space take all leftover room, so the left button
            // sits alone and the other two sit together at the right end.
            layoutParams = LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f)
        })

        // middle button
        middleButton = createButton(negativeStyle, layoutInflater).apply {
            addView(this)
        }

        // add empty space to separate buttons
        addView(Space(context).apply {
            // Fixed half-padding gap between the middle and right buttons.
            layoutParams = LayoutParams(
                ResourceHelper.getDimen(R.dimen.component_padding_half),
                LayoutParams.WRAP_CONTENT
            )
        })

        // right button
        rightButton = createButton(positiveStyle, layoutInflater).apply {
            addView(this)
        }

        // all buttons are hidden until they are set
        hideAllButtons()
    }

    /**
     * Set new styles of buttons and refresh panel if needed.
     *
     * @param positive new style for positive button.
     * @param negative new style for negative button.
     * @param neutral new style for neutral button.
     */
    fun setStyles(positive: Int = 1, negative: Int = 1, neutral: Int = 1) {
        // set styles
        positiveStyle = positive
        negativeStyle = negative
        neutralStyle = neutral

        // force rebuilding of buttons
        ViewHelper.removeAllElements(this, false)
        buildButtons()
    }

    /**
     * Create new button depending on required style.
     *
     * @param style button style to be used.
     * @param inflater layout inflater used to create buttons.
     * @return button with specific style.
     */
    private fun createButton(style: Int, inflater: LayoutInflater): Button {
        // Only 0 (flat), 1 (raised) and 2 (outlined) are accepted. Any other value throws,
        // including one read from XML attributes during construction.
        return when (style) {
            // With attachToRoot false the inflated button is returned unattached but with layout
            // params from this panel, and the caller adds it.
            0 -> inflater.inflate(R.layout.view_button_flat, this, false) as Button
            1 -> inflater.inflate(R.layout.view_button_raised, this, false) as Button
            2 -> inflater.inflate(R.layout.view_button_outlined, this, false) as Button
            else -> throw IllegalArgumentException("Invalid style of button $style")
        }
    }

    /**
     * Set specific button text, action and style.
     */
    fun setButton(id: Int, textId: Int, onClick: ((Int) -> Boolean)?) {
        val text = ResourceHelper.getString(textId)
        setButton(id, text, onClick)
    }

    /**
     * Set specific button text, action and style.
     */
    fun setButton(id: Int, text: CharSequence, onClick: ((Int) -> Boolean)?) {
        // update item depending on parameters
        buttonById(id).apply {
            // The button is shown only when the text passes isValid and a callback is given. A
            // null callback hides it.
            if (text.isValid() && onClick != null) {
                // show button
                visible()

                // set text
                setText(text)
                // Re-enables the button, so an earlier setButtonEnabled(false) does not carry
                // over.
                isEnabled = true

                // set click listener
                setOnClickListener {
                    // The callback returns true to ask for closing, and closeAfter runs only then
                    // and only if it is set. Each call replaces the previous listener.
                    if (onClick(id)) {
                        closeAfter?.invoke()
                    }
                }
            } else {
                // hide item
                invisible()
            }
        }

        // manage panel
        updateVisibility()
    }

    /**
     * Set specific button text resource.
     */
    fun setButtonText(id: Int, resId: Int) {
        buttonById(id).setText(resId)
    }

    /**
     * Set specific button text.
     */
    fun setButtonText(id: Int, text: CharSequence) {
        buttonById(id).text = text
    }

    /**
     * Set new text color of button identified by requested ID.
     * @param btnId requested button ID.
     * @param idColor new button text color.
     */
    fun setButtonTextColor(btnId: Int, @ColorInt idColor: Int) {
        // Zero is treated as "no color" and ignored, so fully transparent black cannot be set this
        // way.
        if (idColor != 0) {
            buttonById(btnId).setTextColor(idColor)
        }
    }

    /**
     * Like [.setButtonTextColor] but this method call sets same value
     * for all buttons.
     *
     * @param color New color to be applied.
     */
    fun setButtonsTextColor(@ColorInt color: Int) {
        // The zero rule applies to each button, so passing 0 leaves all three unchanged.
        setButtonTextColor(BUTTON_POSITIVE, color)
        setButtonTextColor(BUTTON_NEGATIVE, color)
        setButtonTextColor(BUTTON_NEUTRAL, color)
    }

    /**
     * Apply new color tint (usually background) to specific button.
     * @param btnId requested button ID (for example BUTTON_POSITIVE).
     * @param color new color to be applied.
     */
    fun setButtonColorTint(btnId: Int, @ColorInt color: Int) {
        // Zero is ignored here as well.
        if (color != 0) {
            ViewHelper.setTint(buttonById(btnId), color)
        }
    }

    /**
     * Set visibility of concrete button.
     * @param btnId requested button ID (for example BUTTON_POSITIVE).
     * @param visibility requested visibility (for example View.GONE).
     */
    fun setButtonVisibility(btnId: Int, visibility: Int) {
        // The panel is recomputed after every change, so hiding the last visible button hides the
        // panel.
        buttonById(btnId).changeVisibility(visibility)
        updateVisibility()
    }

    /**
     * This method allows to set state (enabled / visibility) of button in
     * single call.
     * @param btnId requested button ID (for example BUTTON_POSITIVE).
     * @param enabled defines if button should be enabled.
     * @param visible defines if button should be visible.
     */
    fun setButtonState(btnId: Int, enabled: Boolean, visible: Int) {
        buttonById(btnId).apply {
            // Unlike setButtonVisibility, this does not recompute the panel's own visibility.
            setVisibility(visible)
            isEnabled = enabled
        }
    }

    /**
     * Set enabled mode of requested button.
     * @param btnId requested button ID (for example BUTTON_POSITIVE).
     * @param enabled defines if button should be enabled.
     */
    fun setButtonEnabled(btnId: Int, enabled: Boolean) {
        buttonById(btnId).isEnabled = enabled
    }

    /**
     * Set color tint of button to primary theme color.
     */
    fun setButtonColorPrimary(btnId: Int) {
        ViewHelper.setTint(buttonById(btnId), ThemeColors.colorPrimary())
    }

    /**
     * Set color tint of button to secondary theme color.
     */
    fun setButtonColorSecondary(btnId: Int) {
        ViewHelper.setTint(buttonById(btnId), ThemeColors.colorSecondary())
    }

    /**
     * Set color tint of button to highlight theme color.
     */
    fun setButtonColorHighlight(btnId: Int) {
        ViewHelper.setTint(buttonById(btnId), ThemeColors.colorHighlight())
    }

    /**
     * Return specific button with requested [id].
     */
    fun buttonById(id: Int): Button {
        // Uses the DialogInterface IDs. Positive maps to the right button, negative to the middle
        // and neutral to the left. Any other ID throws.
        return when (id) {
            BUTTON_POSITIVE -> rightButton
            BUTTON_NEGATIVE -> middleButton
            BUTTON_NEUTRAL -> leftButton
            else -> throw IllegalArgumentException("Invalid button ID:$id")
        }
    }

    /** Clears the panel: hides all its buttons. */
    fun clear() = hideAllButtons()

    fun clearButtons() = hideAllButtons()

    /**
     * Hide all buttons in panel.
     */
    fun hideAllButtons() {
        setButtonVisibility(BUTTON_POSITIVE, View.GONE)
        setButtonVisibility(BUTTON_NEUTRAL, View.GONE)
        setButtonVisibility(BUTTON_NEGATIVE, View.GONE)
        updateVisibility()
    }

    /**
     * Update visibility of panel itself.
     */
    private fun updateVisibility() {
        // The panel is hidden only when all three buttons are GONE. An INVISIBLE button keeps the
        // panel shown.
        if (buttonById(BUTTON_POSITIVE).visibility == View.GONE &&
            buttonById(BUTTON_NEUTRAL).visibility == View.GONE &&
            buttonById(BUTTON_NEGATIVE).visibility == View.GONE) {
            this.invisible()
        } else {
            this.visible()
        }
    }
}
