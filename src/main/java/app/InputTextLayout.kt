/*
 * Wraps an EditText with a title label, an optional length counter and an optional regex check,
 * and moves the title between a header position and the edit text's hint position. Construction
 * inflates the layout, reads the styled attributes and installs text and focus listeners, and each
 * of those listeners routes into updateHintVisibility. That method shows or hides the title and
 * then recolours the edit text background through updateBackgroundTint, which first makes sure the
 * background is a private copy. Length rules come from setCounter, and the pattern rule comes from
 * textVerifyPattern; textValue(true) applies both and sets an error on the field when a length
 * bound fails.
 */
package app
import o.StringUtils
import o.ColorPalette
import o.InputValidator
import o.ResourceUtils
import o.ScreenMetrics
import o.TextStyler
import o.TextWatcherAdapter
import o.ThemeColors

import android.content.Context
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.graphics.Rect
import android.graphics.Typeface
import android.graphics.drawable.Drawable
import android.graphics.drawable.DrawableContainer
import android.text.Editable
import android.text.SpannableString
import android.text.Spanned
import android.text.TextWatcher
import android.util.AttributeSet
import android.view.View
import android.view.animation.AnimationUtils
import android.view.animation.Interpolator
import android.widget.EditText
import android.widget.RelativeLayout
import android.widget.TextView
import com.dradenia.android.library.utils.texts.spans.TypefaceSpanEx
import java.lang.reflect.Method
import java.util.Locale
import java.util.regex.Pattern

open class InputTextLayout : RelativeLayout{
    constructor(context: Context) : this(context, null)

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

    /**
     * The views must be looked up after inflate. Scaling is anchored at their top-left corner so
     * the translation maths in the animations lines up with their left and top edges.
     */
    constructor(context: Context, attrs: AttributeSet?, defStyle: Int) : super(context, attrs, defStyle) {
        View.inflate(context, layoutId(), this)

        titleView = findViewById(com.dradenia.android.library.core.R.id.header_title)
        editText = findViewById(com.dradenia.android.library.core.R.id.edit_text_value)
        counterView = findViewById(com.dradenia.android.library.core.R.id.text_view_characters_counter)

        hintInterpolator = AnimationUtils.loadInterpolator(context, android.R.interpolator.fast_out_slow_in)
        hintTypeface = Typeface.DEFAULT

        titleView.pivotX = 0.0f
        titleView.pivotY = 0.0f

        editText.pivotX = 0.0f
        editText.pivotY = 0.0f

        val arr = context.obtainStyledAttributes(attrs, com.dradenia.android.library.core.R.styleable.InputTextLayout, defStyle, com.dradenia.android.library.core.R.style.InputTextLayout)
        // hintAnimated is set before hint because the hint setter calls updateHintVisibility,
        // which reads hintAnimated.
        setHintAnimated(arr.getBoolean(com.dradenia.android.library.core.R.styleable.InputTextLayout_hintAnimated, false))
        hint = arr.getString(com.dradenia.android.library.core.R.styleable.InputTextLayout_android_hint) ?: ""

        if (arr.hasValue(com.dradenia.android.library.core.R.styleable.InputTextLayout_android_inputType)) {
            editText.inputType = arr.getInt(com.dradenia.android.library.core.R.styleable.InputTextLayout_android_inputType, editText.inputType)
        }
        if (arr.hasValue(com.dradenia.android.library.core.R.styleable.InputTextLayout_android_maxLines)) {
            editText.maxLines = arr.getInt(com.dradenia.android.library.core.R.styleable.InputTextLayout_android_maxLines, 1)
        }

        arr.recycle()

        firstTimeChange = false

        // A change made through setText sets firstTimeChange, so that change switches the title
        // without animation. Changes from typing animate. The flag is cleared after each change.
        editText.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable) {
                updateHintVisibility(!firstTimeChange)
                firstTimeChange = false
            }

            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
            }
        })

        editText.onFocusChangeListener = View.OnFocusChangeListener { v, hasFocus ->
            updateHintVisibility(true)
        }

        // The inner edit text does not save or restore its own state through the framework.
        editText.isSaveEnabled = false

        // Starts with both bounds at -1. This hides the counter and makes isLengthValid accept any
        // length.
        setCounter(-1, -1, null)
    }

    /**
     * Subclasses may return another layout, but it must contain the header_title, edit_text_value
     * and text_view_characters_counter ids.
     */
    protected open fun layoutId(): Int {
        return com.dradenia.android.library.core.R.layout.view_input_text_layout
    }

    fun setHintAnimated(hintAnimated: Boolean) {
        this.hintAnimated = hintAnimated
        updateHintVisibility(false)
    }

    
    /**
     * Passes false, so this returns the raw text with no pattern or length check.
     */
    fun validatedText(): String? {
        return textValue(false)
    }

    fun editText(): EditText {
        return editText
    }

    /**
     * Setting the hint updates the title text and the in-field hint, then applies visibility
     * without animation.
     */
    var hint: CharSequence = ""
        set(value) {
            field = value
            titleView.text = value
            updateHintText(hint)
            updateHintVisibility(false)
        }


    /**
     * Only the three child views are toggled.
     */
    override fun setEnabled(enabled: Boolean) {
        titleView.isEnabled = enabled
        editText.isEnabled = enabled
        counterView.isEnabled = enabled
    }

    /**
     * With false, returns the raw text. With true, returns null when the pattern check fails or a
     * length bound fails. For example, with min 3, max 10 and text "ab", the field gets the
     * min-length error and null is returned.
     */
    fun textValue(returnNullOnIncorrect: Boolean): String? {
        if (!returnNullOnIncorrect) {
            return editText.text.toString()
        }

        // without a minimal length the raw text is checked against the pattern only, otherwise the
        // pattern-checked one is used
        val text = if (minLength == 0) {
            editText.text.toString().takeIf { StringUtils.isEmpty(textVerifyPattern) || Pattern.compile(textVerifyPattern).matcher(it).matches() }
        } else {
            InputValidator.getValidText(editText, textVerifyPattern)
        }
        if (text == null) {
            return null
        }
        // isLengthValid is false only when both bounds are non-negative. The two branches below
        // then report which bound was crossed.
        if (!isLengthValid(textLength())) {
            if (textLength() < minLength) {
                InputValidator.setError(
                    editText,
                    ResourceUtils.format(com.dradenia.android.library.core.R.string.min_length_is_X_chars, minLength.toString())
                )
                return null
            } else if (textLength() > maxLength) {
                InputValidator.setError(
                    editText,
                    ResourceUtils.format(com.dradenia.android.library.core.R.string.max_length_is_X_chars, maxLength.toString())
                )
                return null
            }
        }
        return text
    }

    /**
     * A null text becomes an empty string. The text is replaced only when it differs, so watchers
     * do not run for identical text. The cursor is then placed at the end, or the whole text is
     * selected.
     */
    @JvmOverloads
    fun setText(text: CharSequence?, selectText: Boolean = false) {
        var text = text
        if (text == null) {
            text = ""
        }

        if (text != editText.text.toString()) {
            firstTimeChange = true
            editText.setText(text)
        }

        if (selectText) {
            editText.selectAll()
        } else {
            editText.setSelection(editText.text.length, editText.text.length)
        }
    }

    private var firstTimeChange: Boolean = false




    /**
     * Empty text clears the in-field hint. Otherwise the whole string is spanned with hintTypeface
     * so the hint draws in that face.
     */
    private fun updateHintText(text: CharSequence?) {
        if (InputValidator.isNotEmpty(text)) {
            val cs = SpannableString(text!!.toString())
            cs.setSpan(TypefaceSpanEx(hintTypeface), 0, cs.length, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)

            editText.hint = cs
        } else {
            editText.hint = null
        }
    }

    /**
     * When not animated, both views simply stay visible. When animated, the title is shown only
     * while there is text, and it is marked activated while the field has focus. The background
     * tint is refreshed after each call.
     */
    private fun updateHintVisibility(useAnimation: Boolean) {
        if (!hintAnimated) {
            titleView.visibility = View.VISIBLE
            editText.visibility = View.VISIBLE
            return
        }

        val hasText = InputValidator.isNotEmpty(editText.text.toString())
        val hasFocus = editText.isFocused
        titleView.isActivated = hasFocus

        if (hasText) {
            if (titleView.visibility != View.VISIBLE) {
                animateIn(useAnimation)
            }
        } else {
            if (titleView.visibility == View.VISIBLE) {
                animateOut(useAnimation)
            }
        }
        updateBackgroundTint()
    }

    /**
     * The title is placed over the hint spot, scaled to the hint's size, and then animated back to
     * its resting place at scale 1 over 150 ms. The in-field hint is removed because the title now
     * takes its place.
     */
    private fun animateIn(useAnimation: Boolean) {
        if (useAnimation) {
            titleView.visibility = View.VISIBLE

            // start from the position and size of the hint inside the edit text
            val editTextLeft = editText.left.toFloat()
            // 4 dp is added as a horizontal inset before the hint text inside the field.
            val dip = ScreenMetrics.dpToPx(4f).toFloat()
            val titleLeft = titleView.left.toFloat()
            val targetX = editTextLeft + dip - titleLeft

            titleView.translationX = targetX
            // The title is moved so its baseline lines up with the hint's baseline inside the edit
            // text. For example, with edit text top 40, edit text baseline 30, title top 10 and
            // title baseline 12, the offset is 40 + 30 - 22 = 48 px.
            val targetY = (editText.top + editText.baseline - (titleView.top + titleView.baseline)).toFloat()
            titleView.translationY = targetY

            // If the hint bounds are 120 px wide and the upper-cased title bounds are 80 px wide,
            // scaleX is 1.5, so the title starts 1.5 times larger.
            val scale = measureTextScale()
            titleView.scaleX = scale[0]
            titleView.scaleY = scale[1]

            ViewAnimator.animate(titleView)
                    .translationX(0f)
                    .translationY(0f)
                    .scaleY(1f)
                    .scaleX(1f)
                    .setDuration(150L)
                    .setListener(null)
                    .setInterpolator(hintInterpolator)
                    .start()
        } else {
            titleView.visibility = View.VISIBLE
        }
        updateHintText(null)
    }

    /**
     * This is the reverse of animateIn. The title starts from its resting place at scale 1 and
     * moves onto the hint spot. Only when that ends is it made invisible and the in-field hint
     * restored, so the two never show together.
     */
    private fun animateOut(useAnimation: Boolean) {
        if (useAnimation) {
            val scale = measureTextScale()
            titleView.scaleX = 1f
            titleView.scaleY = 1f

            // move the title onto the hint position inside the edit text
            val editTextLeft = editText.left.toFloat()
            val dip = ScreenMetrics.dpToPx(4f).toFloat()
            val titleLeft = titleView.left.toFloat()
            val targetX = editTextLeft + dip - titleLeft

            titleView.translationX = 0f
            val targetY = (editText.top + editText.baseline - (titleView.top + titleView.baseline)).toFloat()
            titleView.translationY = 0f

            ViewAnimator.animate(titleView)
                    .translationX(targetX)
                    .translationY(targetY)
                    .scaleX(scale[0])
                    .scaleY(scale[1])
                    .setDuration(150L)
                    .setListener(object : ViewAnimatorListenerAdapter() {
                        override fun onAnimationEnd(view: View) {
                            titleView.visibility = View.INVISIBLE

                            updateHintText(hint)
                        }
                    })
                    .setInterpolator(hintInterpolator)
                    .start()
        } else {
            titleView.visibility = View.INVISIBLE
            updateHintText(hint)
        }
    }

    /**
     * Ratio between the hint text size in the edit text and the upper-cased title size.
     */
    private fun measureTextScale(): FloatArray {
        val titlePaint = Paint()
        val titleBounds = Rect()
        titlePaint.typeface = titleView.typeface
        titlePaint.textSize = titleView.textSize
        // Upper-casing the string suggests the title view renders in capitals. Both measurements
        // use the first hint.length characters.
        titlePaint.getTextBounds(hint.toString().uppercase(Locale.ROOT), 0, hint.length, titleBounds)

        val hintPaint = Paint()
        val hintBounds = Rect()
        hintPaint.typeface = hintTypeface
        hintPaint.textSize = editText.textSize
        hintPaint.getTextBounds(hint.toString(), 0, hint.length, hintBounds)

        val scaleX = hintBounds.width().toFloat() / titleBounds.width().toFloat()
        val scaleY = hintBounds.height().toFloat() / titleBounds.height().toFloat()
        return floatArrayOf(scaleX, scaleY)
    }

    /**
     * Stores both bounds and the transform. A max of zero or less hides the counter. Otherwise a
     * watcher is added that writes "len | max", for example "5 | 10", in the normal or error
     * colour. Assigning the text back to itself fires the watchers at once, so the counter fills
     * in immediately.
     */
    fun setCounter(min: Int, max: Int, transform: ((String) -> String)?) {
        minLength = min
        maxLength = max
        lengthTransform = transform

        if (maxLength <= 0) {
            counterView.visibility = View.GONE
        } else {
            editText.addTextChangedListener(object : TextWatcherAdapter {
                override fun afterTextChanged(s: Editable) {
                    val len = textLength()

                    counterView.text = TextStyler.colorize("$len | $maxLength", 0, if (isLengthValid(len)) ThemeColors.textColor() else ColorPalette.error())
                }
            })

            counterView.visibility = View.VISIBLE

            editText.text = editText.text
        }
    }

    /**
     * The length is measured after the optional transform. For example, a transform that removes
     * spaces makes "a b c" count as 3.
     */
    private fun textLength(): Int {
        var text = editText.text.toString()
        val transform = lengthTransform
        if (transform != null) {
            val trans = transform(text)
            if (trans != null) {
                text = trans
            }
        }
        return text.length
    }

    /**
     * A negative bound on either side turns the check off. Otherwise both ends are inclusive.
     */
    private fun isLengthValid(length: Int): Boolean {
        return if (minLength < 0 || maxLength < 0) true else length <= maxLength && minLength <= length
    }

    /**
     * Priority order: an error message or an invalid length gives the error colour, focus gives
     * the accent colour, and otherwise the filter is cleared.
     */
    private fun updateBackgroundTint() {
        ensureBackgroundCopy()

        val background = editText.background ?: return
        if (InputValidator.isNotEmpty(editText.error)) {
            background.colorFilter = PorterDuffColorFilter(ColorPalette.error(), PorterDuff.Mode.SRC_IN)
        } else if (!isLengthValid(textLength())) {
            background.colorFilter = PorterDuffColorFilter(ColorPalette.error(), PorterDuff.Mode.SRC_IN)
        } else if (editText.hasFocus()) {
            background.colorFilter = PorterDuffColorFilter(ColorPalette.accentColor(), PorterDuff.Mode.SRC_IN)
        } else {
            background.clearColorFilter()
            editText.refreshDrawableState()
        }
    }

    private var setConstantStateMethod: Method? = null

    /**
     * Gives the edit text its own copy of the background, so tinting does not affect other views.
     */
    private fun ensureBackgroundCopy() {
        // The copy is made only once. A missing background leaves the flag unset, so the copy is
        // tried again on the next call.
        if (backgroundCopied) {
            return
        }

        val background = editText.background ?: return
        val origState = background.constantState!!
        val newBackground = origState.newDrawable()

        // For a DrawableContainer, the copied state is swapped into the existing drawable object.
        // If that is not a container, or the swap fails, the background is replaced with the new
        // drawable.
        if (background is DrawableContainer) {
            val newState = newBackground.constantState!!
            backgroundCopied = applyConstantState(background, newState)
        }

        if (!backgroundCopied) {
            editText.background = newBackground
            backgroundCopied = true
        }
    }

    private var constantStateResolved = false

    // hidden DrawableContainer.setConstantState() is looked up once by reflection
    private fun applyConstantState(container: DrawableContainer, data: Drawable.ConstantState): Boolean {
        // constantStateResolved becomes true even when the lookup fails, so a missing method is
        // not searched for again.
        if (!constantStateResolved) {
            try {
                setConstantStateMethod = DrawableContainer::class.java.getDeclaredMethod("setConstantState", DrawableContainer.DrawableContainerState::class.java)
                setConstantStateMethod!!.isAccessible = true
            } catch (e: NoSuchMethodException) {
                Logger4.w("InputTextLayout", "Could not fetch setConstantState(). Oh well.")
            }

            constantStateResolved = true
        }

        // Returns true only when the call succeeds. A missing method or a thrown exception returns
        // false, and the caller then falls back to replacing the background.
        if (setConstantStateMethod != null) {
            try {
                setConstantStateMethod!!.invoke(container, data)
                return true
            } catch (e: Exception) {
                Logger4.w("InputTextLayout", "Could not invoke setConstantState(). Oh well.")
            }
        }
        return false
    }

    private lateinit var editText: EditText
    private lateinit var titleView: HeaderTextView
    private var hintAnimated: Boolean = false
    private var hintInterpolator: Interpolator? = null
    private var hintTypeface: Typeface? = null
    private lateinit var counterView: TextView
    private var minLength: Int = 0
    private var maxLength: Int = 0

    /**
     * Each assignment replaces the colouring watcher through updatePatternWatcher.
     */
    var textVerifyPattern: String = ""
        set(value) {
            field = value
            updatePatternWatcher()
        }

    private var lengthTransform: ((text: String) -> String)? = null
    private var patternWatcher: TextWatcher? = null

    private var backgroundCopied = false

    /**
     * The old watcher is removed before a new one is added, so at most one pattern watcher is
     * active. The pattern is compiled again on each text change, and the text colour switches
     * between normal and error as it matches or fails.
     */
    private fun updatePatternWatcher() {
        if (patternWatcher != null) {
            editText.removeTextChangedListener(patternWatcher)
        }

        if (!StringUtils.isEmpty(textVerifyPattern)) {
            patternWatcher = object : TextWatcherAdapter {
                override fun afterTextChanged(s: Editable) {
                    if (Pattern.compile(textVerifyPattern).matcher(s).matches()) {
                        editText.setTextColor(ThemeColors.textColor())
                    } else {
                        editText.setTextColor(ColorPalette.error())
                    }
                }
            }
            editText.addTextChangedListener(patternWatcher)
        }
    }

    companion object {

        const val DEFAULT_MARGIN = 8
    }
}
