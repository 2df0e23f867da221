package o

import app.ViewUtils

import android.content.Context
import android.content.res.ColorStateList
import android.content.res.Resources
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.PorterDuff
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.net.Uri
import android.text.TextUtils
import android.util.AttributeSet
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.Checkable
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.annotation.ColorInt
import androidx.annotation.DrawableRes
import androidx.annotation.StyleRes
import androidx.appcompat.content.res.AppCompatResources
import androidx.core.view.ViewCompat
import com.dradenia.android.library.core.R
import java.security.InvalidParameterException

/**
 * View represents one item in list.
 */
class ListItemView @JvmOverloads constructor(
        ctx: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0)
    : BaseLayout(ctx, attrs, defStyleAttr), Checkable {

    companion object {

        /**
         * Adds a hint row with [text] at the top of [container]; [setup] sets the rest of it
         * (the hint card of the lists).
         */
        @JvmStatic
        fun show(container: android.view.ViewGroup, text: CharSequence, setup: (ListItemView) -> Unit): ListItemView {
            val view = ListItemView(container.context)
            view.setTextPrim(text)
            setup(view)
            container.addView(view)
            return view
        }

        const val ANIMATION_DURATION = 8

        private val MAIN_IMAGE_ID = R.id.image_view_main

        private val ICON_ID = R.id.guideline_icons

        /** Checked state of view. */
        private val CHECKED_STATE = intArrayOf(android.R.attr.state_checked)

        /** Size of padding between left view and icon. */
        private val ICON_LEFT_PADDING = ResourceUtils.getDimensionPixelSize(R.dimen.component_lists_icon_left_padding)

        /** Right keyline (padding). */
        private val RIGHT_PADDING = ResourceUtils.getDimensionPixelSize(R.dimen.component_lists_right_padding)

        /** Size of padding between avatar and text. */
        private val AVATAR_PADDING_END = ResourceUtils.getDimensionPixelSize(R.dimen.component_lists_avatar_padding_end)

        /** Left padding of textual views. */
        private val TEXT_LEFT_PADDING = ResourceUtils.getDimensionPixelSize(R.dimen.component_lists_text_left_padding)

        /** Size of icon area. */
        private val ICON_WIDTH = ResourceUtils.getDimensionPixelSize(R.dimen.component_icon_width)
        private val ICON_BIG_WIDTH = ResourceUtils.getDimensionPixelSize(R.dimen.component_icon_big_width)
        private val ICON_WIDE_WIDTH = ResourceUtils.getDimensionPixelSize(R.dimen.component_lists_icon_width_wide)
        private val AVATAR_WIDTH = ResourceUtils.getDimensionPixelSize(R.dimen.component_lists_avatar_width)

        private val SINGLE_LINE_HEIGHT = ResourceUtils.getDimensionPixelSize(R.dimen.component_lists_single_line_height)
        private val SINGLE_LINE_WITH_AVATAR_HEIGHT = ResourceUtils.getDimensionPixelSize(R.dimen.component_lists_single_line_with_avatar_height)
        private val TWO_LINE_HEIGHT = ResourceUtils.getDimensionPixelSize(R.dimen.component_lists_two_line_height_slim)
        private val TWO_LINE_HEIGHT_ALT = ResourceUtils.getDimensionPixelSize(R.dimen.component_lists_two_line_height_slim)
    }

    /**
     * This inflation has to stay above the findViewById properties below. Kotlin runs init blocks
     * and property initializers in declaration order, so the sub views must already exist when
     * those lookups run. Otherwise the non-null view properties would fail during construction.
     */
    init {
        // inflate base layout
        View.inflate(context, R.layout.view_list_item_inner_base, this)
    }

    // quick access to sub views
    /** Image on the edge of the view (edge symbol). */
    private val iconImage: ImageView = ViewCompat.requireViewById(this, R.id.image_view_edge)

    /** Bigger image used for leading image/icon. */
    private val iconBadge: ImageView = ViewCompat.requireViewById(this, MAIN_IMAGE_ID)

    /** Left (drag) area of the view. */
    private val dividerView: View = ViewCompat.requireViewById(this, R.id.view_drag_area)

    /** Guideline that aligns content to the keyline. */
    private val iconGuideline: GuidelineView = ViewCompat.requireViewById(this, ICON_ID)

    /** Main title label of view. */
    private val textPrimaryView: TextView = ViewCompat.requireViewById(this, R.id.text_view_top)

    /** Main sub-title label of view. */
    private val textSecondaryView: TextView = ViewCompat.requireViewById(this, R.id.text_view_bottom)

    /** Third title label of view. */
    private val titleInfoView: TextView = ViewCompat.requireViewById(this, R.id.text_view_top_right)

    /** Divider of right area. */
    private val dividerEnd: View = ViewCompat.requireViewById(this, R.id.divider_end)

    /** Right icon button used for menu call. */
    private val menuButton: CheckableImageView = ViewCompat.requireViewById(this, R.id.image_button_menu)

    /** Check box on the right side, visible when item is checkable. */
    private val checkBoxRight: CheckBox = ViewCompat.requireViewById(this, R.id.check_box_right)

    /** Empty place-holder for possible extra info. */
    private val infoContainer: FrameLayout = ViewCompat.requireViewById(this, R.id.frame_layout_extra)

    /** Current inner paddings. */
    private var innerPaddingStart = ICON_LEFT_PADDING
    private var innerPaddingEnd = RIGHT_PADDING
    private var innerPaddingTop: Int = 0
    private var innerPaddingBottom: Int = 0
    /**
     * Keyline used to align content of the view
     */
    private var keyline = TEXT_LEFT_PADDING
    private var forceKeyline = false

    /** Determine current display mode of view. */
    private var displayMode: Int = 1
    /** Determine state of current view. */
    private var checkedState: Boolean = false

    private var multilineEnabled = false
    private var primaryMinHeight = ResourceUtils.getDimensionPixelSize(R.dimen.component_lists_text_view_height_prim)
    private var secondaryMinHeight = ResourceUtils.getDimensionPixelSize(R.dimen.component_lists_text_view_height_sec)

    // additional data
    private var primaryText: CharSequence = ""
    private var secondaryText: CharSequence = ""

    /**
     * ColorInt to tint icon, 0 for no tint
     */
    private var iconColorInt: Int = 0
    private var iconColorList: ColorStateList? = null

    /**
     * Drawable icon
     */
    private var iconDrawable: Drawable? = null
    /**
     * Size of wide icon
     */
    private var iconWidth = ICON_WIDE_WIDTH
    private var iconHeight = AVATAR_WIDTH

    private val checkableViews = mutableListOf<Checkable>()

    /**
     * Checkables are collected once, right after inflation. Views added later, such as bottom
     * extras or the info panel, are never added to checkableViews and do not follow setChecked.
     */
    init {

        // collect all views that can be checked
        for (i in 0 until childCount) {
            collectCheckables(getChildAt(i))
        }

        // read provided attributes
        if (attrs != null) {
            readAttributes(attrs)
        }

        if (isInEditMode) {
            primaryText = "Text primary"
            secondaryText = "Text secondary, may be looooong."
        }

        // apply default values
        applyDefaults()
    }

    /**
     * The paddings and keyline setters do not relayout. Their values take effect at the next
     * updateLayout call, and that is also when validateKeyline checks them.
     */
    fun setInnerPaddingStart(padding: Int) {
        innerPaddingStart = padding
    }

    fun setInnerPaddingEnd(padding: Int) {
        innerPaddingEnd = padding
    }

    fun setInnerPaddingTop(padding: Int) {
        innerPaddingTop = padding
    }

    fun setInnerPaddingBottom(padding: Int) {
        innerPaddingBottom = padding
    }

    /**
     * Change keyline used to align content of the view.
     */
    fun setKeyline(marginEnd: Int) {
        // The parameter is stored as the keyline despite its name.
        this.keyline = marginEnd
    }

    val isMultiline: Boolean
        get() = multilineEnabled

    /** Get display mode of view.  */
    fun getDisplayMode(): Int {
        return displayMode
    }

    /**
     * Read attributes from XML.
     */
    private fun readAttributes(attrs: AttributeSet) {
        val a = context.obtainStyledAttributes(attrs, R.styleable.ListItemView)
        try {
            // text view main
            var tempStr: String? = a.getString(R.styleable.ListItemView_liv_title)
            primaryText = tempStr ?: ""
            // The -1 default and the check for a positive value keep the preset min height when
            // the attribute is absent or zero.
            var temp = a.getDimensionPixelSize(R.styleable.ListItemView_liv_title_min_height, -1)
            if (temp > 0) {
                primaryMinHeight = temp
            }
            temp = a.getResourceId(R.styleable.ListItemView_liv_title_style, 0)
            // A resource ID of 0 means no style was given.
            if (temp > 0) {
                setTextPrimStyle(temp)
            }

            // text view sub
            tempStr = a.getString(R.styleable.ListItemView_liv_subtitle)
            secondaryText = tempStr ?: ""
            temp = a.getDimensionPixelSize(R.styleable.ListItemView_liv_subtitle_min_height, -1)
            if (temp > 0) {
                secondaryMinHeight = temp
            }
            temp = a.getResourceId(R.styleable.ListItemView_liv_subtitle_style, 0)
            if (temp > 0) {
                setTextSecStyle(temp)
            }

            // other
            multilineEnabled = a.getBoolean(R.styleable.ListItemView_liv_multiline, multilineEnabled)
            // setDisplayMode runs updateLayout, and with it validateKeyline, before
            // liv_paddingStart and liv_keyline are read below. Validation at this point uses the
            // defaults, or the wide keyline for mode 3. The liv_keyline value read afterwards then
            // replaces the keyline that mode 3 set.
            setDisplayMode(a.getInt(R.styleable.ListItemView_liv_displayMode, displayMode))
            innerPaddingStart = a.getDimensionPixelSize(R.styleable.ListItemView_liv_paddingStart, innerPaddingStart)
            innerPaddingEnd = a.getDimensionPixelSize(R.styleable.ListItemView_liv_paddingEnd, innerPaddingEnd)
            // The inner top and bottom paddings are taken from the view's own XML padding.
            // updateLayoutParams later overwrites the real padding with setPadding(0,
            // innerPaddingTop, end, innerPaddingBottom).
            innerPaddingTop = paddingTop
            innerPaddingBottom = paddingBottom
            keyline = a.getDimensionPixelSize(R.styleable.ListItemView_liv_keyline, keyline)
            forceKeyline = a.getBoolean(R.styleable.ListItemView_liv_forceKeyline, forceKeyline)

            // icon
            temp = a.getResourceId(R.styleable.ListItemView_liv_icon, -1)
            // -1 marks an absent icon attribute, so the icon is left as it was.
            if (temp != -1) {
                iconDrawable = IconFactory.get(temp).build()
            }
            iconColorList = a.getColorStateList(R.styleable.ListItemView_liv_iconColor)
            // liv_iconColor may be a state list or a plain color. It is read as a plain color only
            // when no list was found. A state list, when present, takes priority over iconColorInt
            // everywhere the tint is applied.
            iconColorInt = if (iconColorList == null) a.getColor(R.styleable.ListItemView_liv_iconColor, iconColorInt) else iconColorInt

        } finally {
            a.recycle()
        }
    }

    /**
     * Set default values of views.
     */
    private fun applyDefaults() {
        // These lines take font metrics from the current paint, so they must run after any style
        // applied in readAttributes. Example: a 48 px line with ascent -38 and descent 10 gives
        // extra spacing 48 - 10 - 38 = 0.
        setLineSpacingFix(textPrimaryView, dpToPx(24f).toInt())
        setLineSpacingFix(textSecondaryView, dpToPx(20f).toInt())
        setLineSpacingFix(titleInfoView, dpToPx(20f).toInt())

        val currentKeyline = keyline
        setDisplayMode(displayMode)
        keyline = currentKeyline
        setIconDrawableInternal(iconDrawable)
        setMultiline(multilineEnabled)
        setTextPrim(primaryText)
        setTextSec(secondaryText)
        setTitleInfo("")
        setBottomExtra(null)

        // right icon
        menuButton.setCheckedColor(0)
        setMenuItemNotCheckable()

        // check state
        setCheckable(false)

        // This runs after setCheckable(false) so the first render of the primary text sees the
        // checkbox hidden.
        isChecked = checkedState

        // finish view layout
        updateLayout()
    }

    /**
     * Sets the right view with mode and data.
     * @param item list item
     */
    fun setupFromItem(item: ListItem) {

        // store reference to data
        tag = item

        // primary text
        setTextPrim(item.getTextPrim())

        // secondary text
        setTextSec(item.getTextSec())

        // additional text
        setTitleInfo(item.titleInfo)

        // badge on the primary text
        textPrimaryView.overlay.clear()
        item.badge?.let { setBadge(it) }

        // section icon
        setIcon(item.icon)
        setCheckable(item.isCheckable)
        // This runs after setCheckable because setChecked re-renders the primary text using the
        // checkbox visibility.
        isChecked = item.isChecked

        // menu item
        if (item.menuItem >= 0 && item.menuClickListener != null) {
            val menuClickListener = item.menuClickListener
            setMenuItem(item.menuItem,
                    if (menuClickListener != null) View.OnClickListener { menuClickListener(it) } else null)
        }

        // Enabling or disabling the whole item follows the item's enabled flag on every setup.
        ViewEnabler.setViewEnabled(this, item.isEnabled)

        // validate layout
        updateLayout()
    }

    /**
     * Set click listener on view.
     * @param onClickLis click listener
     */
    override fun setOnClickListener(onClickLis: View.OnClickListener?) {
        // A non-null listener makes the view clickable. A null listener does not undo that.
        super.setOnClickListener(onClickLis)
        if (onClickLis != null) {
            ClickableHelper.makeClickable(this)
        }
    }

    override fun setOnLongClickListener(l: View.OnLongClickListener?) {
        super.setOnLongClickListener(l)
        if (l != null) {
            ClickableHelper.makeClickable(this)
        }
    }

    fun updateLayout() {
        // test valid keyline
        validateKeyline()
        // update layout
        updateLayoutParams()
    }

    /**
     * This is called from every updateLayout, so any setter that ends in updateLayout can throw
     * IllegalArgumentException, even during construction. Modes 1, 2 and 3 all need room for
     * ICON_WIDTH, the width of the icon area, between the start padding and the keyline. Example:
     * padding 16 with ICON_WIDTH 40 needs a keyline of at least 56.
     */
    private fun validateKeyline() {
        when (displayMode) {
            // no icon
            0 -> if (keyline < innerPaddingStart) {
                throw IllegalArgumentException("keyline $keyline value is to small, innerPadding: $innerPaddingStart")
            }

            // modes with icon
            1, 2, 3 -> if (keyline - ICON_WIDTH < innerPaddingStart) {
                val message = "keyline $keyline value is to small, icon: $ICON_WIDTH, innerPadding: $innerPaddingStart"
                throw IllegalArgumentException(message)
            }

            else -> if (keyline < innerPaddingStart) {
                throw IllegalArgumentException("keyline $keyline value is to small, innerPadding: $innerPaddingStart")
            }
        }
    }

    private fun updateLayoutParams() {
        // set position of keyline guideline
        val flp = iconGuideline.layoutParams as LayoutParams
        // The keyline position is used whenever there is an icon slot or it is forced. Otherwise
        // the guideline sits at the start padding.
        flp.startMargin = if (isKeylineForced()) keyline else innerPaddingStart
        iconGuideline.layoutParams = flp

        // correct main padding
        val paddingEnd = innerPaddingEnd - if (hasIconOrBadge()) AVATAR_PADDING_END else 0
        setPadding(0, innerPaddingTop, if (paddingEnd < 0) 0 else paddingEnd, innerPaddingBottom)

        // set margin
        val mlp = iconBadge.layoutParams as MarginLayoutParams
        mlp.marginStart = innerPaddingStart


        // The primary min height applies only when the secondary label is visible, so a title-only
        // item is not padded. setTextSec calls updateLayout after changing visibility so this
        // check stays current.
        if (FabHelper.isVisible(textSecondaryView)) {
            textPrimaryView.minHeight = primaryMinHeight
        } else {
            textPrimaryView.minHeight = 0
        }
        textSecondaryView.minHeight = secondaryMinHeight
    }

    /**
     * Determine display mode of view.
     */
    fun setDisplayMode(mode: Int) {
        // Mode 3 overwrites keyline with the wide text padding. Switching to another mode later
        // does not bring back the previous keyline. Unknown modes hide the badge, just like mode
        // 0.
        displayMode = mode
        when (displayMode) {
            1 -> {
                val lpBadge = iconBadge.layoutParams as LayoutParams
                lpBadge.height = ICON_WIDTH
                lpBadge.width = ICON_WIDTH
                FabHelper.show(iconBadge)
            }

            2 -> {
                val lpBadge = iconBadge.layoutParams as LayoutParams
                lpBadge.height = ICON_BIG_WIDTH
                lpBadge.width = ICON_BIG_WIDTH
                FabHelper.show(iconBadge)
            }

            3 -> {
                val lpBadge = iconBadge.layoutParams as LayoutParams
                lpBadge.width = iconWidth
                lpBadge.height = iconHeight
                keyline = ResourceUtils.getDimensionPixelSize(R.dimen.component_lists_text_left_padding_wide)
                FabHelper.show(iconBadge)
            }

            else -> FabHelper.hide(iconBadge)
        }
        updateLayout()
    }

    /**
     * Check if view shows menu item or check box on the right side.
     * @return `true` if menu item or check box is visible
     */
    fun hasIconOrBadge(): Boolean {
        return FabHelper.isVisible(menuButton) || FabHelper.isVisible(checkBoxRight)
    }

    fun setEdgeSymbol(color: Int) {
        setEdgeSymbol(ColorDrawable(color))
    }

    fun setEdgeSymbol(drawable: Drawable) {
        // set view default value
        iconImage.setImageDrawable(drawable)

        // show view
        FabHelper.show(iconImage)
    }

    /**
     * Apply LayoutParams from given method and return original
     * LayoutParams to original ImageView.
     * @param editLp method that allows to edit LayoutParams
     */
    fun updateIconParams(editLp: (ViewGroup.MarginLayoutParams) -> Unit) {
        // Assigning the params back makes the view pick up the edited margins.
        val lp = iconImage.layoutParams as MarginLayoutParams
        editLp(lp)
        iconImage.layoutParams = lp
    }

    fun getIconViews(): Array<View> {
        return arrayOf(dividerView)
    }

    /**
     * Set custom click listener on left area.
     * @param onClickListener click listener
     */
    fun setLeftAreaClickable(onClickListener: () -> Unit) {
        ClickableHelper.makeClickable(dividerView)
        dividerView.setOnClickListener { onClickListener.invoke() }
    }

    /**
     * Set icon using generic object type.
     * @param icon icon as `Bitmap`, `Drawable`, `Integer`
     * (resource ID), `String` (file path)
     */
    fun setIcon(icon: Any?) {
        // An Int is treated as a drawable resource ID. A Uri is loaded through its string form,
        // the same way as a file path. Path loading leaves iconDrawable unchanged. Any other type
        // throws InvalidParameterException.
        when (icon) {
            is Int -> setIconDrawableInternal(IconFactory.get(icon).build())
            is Bitmap -> setIconDrawableInternal(DrawableUtils.toDrawable(icon))
            is Drawable -> setIconDrawableInternal(icon)
            is String -> setIconPath(icon)
            is Uri -> setIconPath(icon.toString())
            is IconSource.ResourceIcon -> setIconDrawableInternal(IconFactory.get(icon.resId).build())
            is IconSource.DrawableProvider -> setIconDrawableInternal(icon.drawable)
            null -> setIconDrawableInternal(null)
            else -> throw InvalidParameterException("Unsupported type of image ${icon.toString()}")
        }
    }

    /**
     * Set custom icon click listener.
     * @param onClickListener click listener
     */
    fun setIconClickable(onClickListener: (View) -> Unit) {
        ClickableHelper.makeClickable(iconBadge)
        iconBadge.setOnClickListener { onClickListener.invoke(it) }
    }

    fun setBadge(badge: BadgeRenderer) {
        // clear previous badges
        textPrimaryView.overlay.clear()
        // The overlay is cleared first so only one badge is attached at a time.
        badge.attach(textPrimaryView, BadgeAnchor.DEFAULT)
    }

    /**
     * Sets icon. Allows `null` parameter that behaviour will be:
     *
     *  - For icon image view will be set `null` drawable
     */
    private fun setIconDrawableInternal(icon: Drawable?) {

        iconDrawable = icon

        // set icon (only for small icon)
        if (hasIconSlot()) {

            ViewUtils.setImage(iconBadge, icon)

            // This jumps a state-based drawable straight to the current state, so a new icon does
            // not animate from its default state.
            if (iconBadge.drawable != null) {
                iconBadge.drawable.jumpToCurrentState()
            }
        }

        // tint icon
        if (iconColorList != null) {
            setIconColorList(iconColorList)
        } else {
            setIconColor(iconColorInt)
        }

        // update layout
        updateLayout()
    }

    /**
     * Set path to icon.
     * @param path path to icon
     */
    private fun setIconPath(path: String) {

        // set icon (only for small icon)
        if (hasIconSlot()) {
            // set image
            iconBadge.scaleType = ImageView.ScaleType.FIT_CENTER
            iconBadge.setImageURI(Uri.parse(path))
        }

        // tint icon
        if (iconColorList != null) {
            setIconColorList(iconColorList)
        } else {
            setIconColor(iconColorInt)
        }

        // update layout
        updateLayout()
    }

    /**
     * Set icon color. Applied only if view has set valid
     * icon drawable.
     * @param iconColor color to be applied
     */
    fun setIconColor(@ColorInt iconColor: Int) {
        iconColorInt = iconColor
        // Both 0 and a fully transparent color mean no tint, so the color filter is cleared.
        val isTransparentColor = iconColor == 0 || Color.alpha(iconColor) == 0

        // first try small icon
        if (hasIconSlot() && iconBadge.drawable != null) {
            setDrawableTint(iconBadge, if (isTransparentColor) 0 else iconColor)
        }
    }

    /**
     * Set icon color from color list.
     * @param colorsList color list used for tint
     */
    fun setIconColorList(colorsList: ColorStateList?) {
        iconColorList = colorsList

        // first try small icon
        if (hasIconSlot() && iconBadge.drawable != null) {
            applyIconTint(iconBadge, colorsList)
        }

        // drawable state has been changed
        refreshDrawableState()
    }

    /**
     * Check if current display mode support "icon slot" which is shown on left side. This slot
     * can only be displayed for some values of display modes.
     */
    private fun hasIconSlot(): Boolean {
        return when (displayMode) {
            1, 2, 3 -> true
            else -> false
        }
    }

    // ---------------------------------------------------------------------------- //
    // ---------------------------- PRIMARY TEXT VIEW ----------------------------- //
    // ---------------------------------------------------------------------------- //

    fun setTextPrim(resId: Int) {
        // Throws if Dimens.getString returns null for this ID.
        setTextPrim(ResourceUtils.getString(resId)!!)
    }

    /**
     * Set main title text of view.
     * @param text title text
     */
    fun setTextPrim(text: CharSequence) {
        primaryText = text

        // fix text transformation
        if (!isTextUpperCase && isChecked) {
            textPrimaryView.text = TextTransformer.highlight(text)
        } else {
            textPrimaryView.text = text
        }

        // show view only if there is some text
        FabHelper.setVisible(textPrimaryView, StringUtils.hasText(primaryText))
        updateLayout()
    }

    /**
     * Define textual resource style for textual label.
     * @param resourceStyle style ID
     */
    fun setTextPrimStyle(@StyleRes resourceStyle: Int) {
        TextStyles.apply(textPrimaryView, resourceStyle)
    }

    fun setupTextPrim(setup: (TextView) -> Unit) {
        setup(textPrimaryView)
    }

    // ---------------------------------------------------------------------------- //
    // --------------------------- SECONDARY TEXT VIEW ---------------------------- //
    // ---------------------------------------------------------------------------- //

    fun setTextSec(resId: Int) {
        setTextSec(ResourceUtils.getString(resId))
    }

    /**
     * Set secondary title text of view.
     * @param text text to be displayed
     */
    fun setTextSec(text: CharSequence) {
        secondaryText = text

        // transform text on demand
        if (secondaryText is String && HtmlFormatter.canFormat((secondaryText as String))) {
            textSecondaryView.text = HtmlFormatter.format((secondaryText as String))
        } else {
            textSecondaryView.text = secondaryText
        }

        // show view only if there is some text
        FabHelper.setVisible(textSecondaryView, StringUtils.hasText(secondaryText))
        updateLayout()
    }

    /**
     * Define textual resource style for textual label.
     * @param resourceStyle style ID
     */
    fun setTextSecStyle(@StyleRes resourceStyle: Int) {
        TextStyles.apply(textSecondaryView, resourceStyle)
    }

    fun setTextSecStyle(maxLines: Int, where: TextUtils.TruncateAt) {
        textSecondaryView.maxLines = maxLines
        textSecondaryView.ellipsize = where
    }

    fun setupTextSec(setup: (TextView) -> Unit) {
        setup(textSecondaryView)
    }

    /**
     * Set right title text.
     * @param text text to be displayed
     */
    fun setTitleInfo(text: CharSequence) {
        titleInfoView.text = text
        FabHelper.setVisible(titleInfoView, StringUtils.hasText(titleInfoView.text))
    }

    /**
     * Fix vertical text alignment of input textView (for multiline usage)
     * usage: call after text is set.
     * @param textView target textView to be fixed
     */
    private fun setLineSpacingFix(textView: TextView, multilineHeight: Int, baseLineAlign: Int = 1) {
        textView.includeFontPadding = false
        val fm = textView.paint.fontMetricsInt
        // calculate what you need to add to the spacing
        val spacingValue = (multilineHeight - fm.descent + fm.ascent).toFloat()
        textView.setLineSpacing(spacingValue, 1f)
        // fix top and bottom to aling baselines to grid
        val padTop = (fm.ascent % baseLineAlign + baseLineAlign) % baseLineAlign
        val padBetton = (baseLineAlign - fm.descent % baseLineAlign) % baseLineAlign
        textView.setPadding(textView.paddingLeft, textView.paddingTop + padTop,
                textView.paddingRight, textView.paddingBottom + padBetton)
    }

    /**
     * Multiline support of text labels label.
     * @param enabled multilineEnabled enable / disable
     * @param multiPrimMaxLines maximal number of lines of main label
     * @param multiSecMaxLines maximal number of lines of secondary label
     */
    fun setMultiline(enabled: Boolean, multiPrimMaxLines: Int = Integer.MAX_VALUE, multiSecMaxLines: Int = Integer.MAX_VALUE) {
        when (enabled) {
            // This path never forces the icon to the center.
            true -> setMultiline(multiPrimMaxLines, multiSecMaxLines, false)
            else -> setSingleLine()

        }
    }

    /**
     * Set single line mode of text labels.
     */
    fun setSingleLine() {
        multilineEnabled = false
        // update layout views
        val lp = iconImage.layoutParams as LayoutParams
        // Single-line mode uses the same 0.5 weight as multiline mode with forceIconCenter set.
        lp.weight = 0.5f
        val lpBadge = iconBadge.layoutParams as LayoutParams
        lpBadge.weight = 0.5f

        // set textual views maximal number of lines
        textPrimaryView.maxLines = 1
        textSecondaryView.maxLines = 1
        updateLayout()
    }

    /**
     * Multiline support of text labels label.
     * @param multiPrimMaxLines maximal number of lines of main label
     * @param multiSecMaxLines maximal number of lines of secondary label
     */
    fun setMultiline(multiPrimMaxLines: Int = Integer.MAX_VALUE, multiSecMaxLines: Int = Integer.MAX_VALUE,
                     forceIconCenter: Boolean = false) {
        multilineEnabled = true

        // set textual views maximal number of lines
        textPrimaryView.maxLines = multiPrimMaxLines
        textSecondaryView.maxLines = multiSecMaxLines
        // update layout views
        val weight = if (forceIconCenter) 0.5f else 0f
        val lp = iconImage.layoutParams as LayoutParams
        lp.weight = weight
        val lpIco = iconBadge.layoutParams as LayoutParams
        lpIco.weight = weight
        updateLayout()
    }

    /**
     * Show/hide right divider.
     * @param visibility visibility of divider
     */
    fun setDividerEndVisibility(visibility: Int) {
        dividerEnd.visibility = visibility
    }

    /**
     * Set right icon button used for menu call.
     * @param iconId resource ID to icon image
     * @param onClickListener on click listener
     */
    fun setMenuItem(@DrawableRes iconId: Int, onClickListener: View.OnClickListener?) {
        setMenuItem(
                IconFactory
                        .get(iconId)
                        .tint(ThemeColors.iconColor())
                        .build(),
                onClickListener)
    }

    fun setMenuItem(iconId: Int, callback: (View) -> Unit) = setMenuItem(
            IconFactory
                    .get(iconId)
                    .tint(ThemeColors.iconColor())
                    .build(),
            View.OnClickListener { callback(it) }
    )

    /**
     * Set right icon button used for menu call.
     * @param icon image to be displayed
     * @param onClickListener on click listener
     */
    fun setMenuItem(icon: Drawable, onClickListener: View.OnClickListener?) {

        ViewUtils.setImage(menuButton, icon)

        // set drawable
        menuButton.setOnClickListener(onClickListener)
        // This drops any toggle listener from setRightAsToggle. With a null click listener the
        // button is also made non-clickable.
        menuButton.setOnCheckedChangeListener(null)
        menuButton.isClickable = onClickListener != null
        // make sure view is visible
        FabHelper.show(menuButton)
        updateLayout()
    }

    fun setMenuItemEnabled(enabled: Boolean) {
        menuButton.isEnabled = enabled
    }

    /**
     * Set menu item with normal size.
     */
    fun setMenuItemSizeNormal() {
        val padding = ResourceUtils.getDimensionPixelSize(R.dimen.image_view_icon_padding)
        menuButton.setPadding(padding, padding, padding, padding)
        updateLayout()
    }

    /**
     * Set menu item with huge size.
     */
    fun setMenuItemSizeHuge() {
        val padding = ResourceUtils.getDimensionPixelSize(R.dimen.image_view_icon_huge_padding)
        menuButton.setPadding(padding, padding, padding, padding)
        updateLayout()
    }

    /**
     * Set background color of menu item.
     */
    fun setMenuItemBgColor(@ColorInt color: Int) {
        menuButton.setBackgroundColor(color)
    }

    fun setMenuItemNotCheckable() {
        menuButton.setOnCheckedChangeListener(null)
        FabHelper.hide(menuButton)
        updateLayout()
    }

    /**
     * Set right area as view checked with listener (left view can trigger together with right listener).
     * @param icon icon to be set
     * @param isChecked if right view is checked by default
     * @param onCheckedListener listener for checked state switch
     */
    fun setRightAsToggle(icon: Int, isChecked: Boolean, onCheckedListener: CheckableImageView.CheckedChangeListener) {

        // prepare view
        menuButton.setImageResource(icon)
        menuButton.setCheckedColor(ThemeColors.accentColor())
        menuButton.imageTintList = AppCompatResources.getColorStateList(context, R.color.color_on_background_sec_sel_ch)

        // The listener is detached before the initial value is set, so the callback does not fire
        // for this programmatic state.
        menuButton.setOnCheckedChangeListener(null)
        menuButton.isChecked = isChecked
        menuButton.setOnCheckedChangeListener(onCheckedListener)

        FabHelper.show(menuButton)
        updateLayout()
    }

    /**
     * This only reflects whether the checkbox is visible.
     */
    private val isTextUpperCase: Boolean
        get() = FabHelper.isVisible(checkBoxRight)

    /**
     * Shows / hides item control set specified by method parameters.
     * @param isCheckable `true` if user can select this item
     */
    fun setCheckable(isCheckable: Boolean) {
        if (isCheckable) {
            FabHelper.show(checkBoxRight)
        } else {
            FabHelper.hide(checkBoxRight)
        }
    }

    /** Container of the extra content, as [getInfoContainer]. */
    fun contentContainer(): FrameLayout = getInfoContainer()

    /** Kind of content at the start of the item: the display mode (0 no icon, 1-3 icon sizes). */
    fun startContentType(): Int = getDisplayMode()

    /** Apply the paddings set before, as [updateLayout]. */
    fun refreshPadding() = updateLayout()

    /** Whether the item is drawn with a top margin. */
    var isTopMarginUsed: Boolean = false

    fun useTopMargin(): Boolean = isTopMarginUsed

    /** Edit the margin layout params of this view and apply them. */
    fun updateMarginParams(edit: MarginLayoutParams.() -> Unit) {
        val lp = layoutParams as? MarginLayoutParams
            ?: MarginLayoutParams(layoutParams ?: ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT))
        lp.edit()
        layoutParams = lp
    }

    fun getInfoContainer(): FrameLayout {
        return infoContainer
    }


    /**
     * @return width of main text view
     */
    fun getTextPrimaryWidth(): Int {
        return textPrimaryView.width
    }

    /**
     * Inflate info view into info frame layout.
     * @param resource layout resource to inflate
     * @param attachToView `true` to attach inflated view to info container
     * @return inflated view
     */
    fun inflateInfo(resource: Int, attachToView: Boolean): View {
        val inflater = LayoutInflater.from(context)
        return inflater.inflate(resource, infoContainer, attachToView)
    }

    /**
     * Set information view under main text. This view must be compatible with
     * current theme of app. If [info] is null, it will not be displayed,
     * i.e. hide function is included. To display multiple info views, develop a
     * concept of multiple info view IDs..
     * @param info view to be set into info container
     */
    fun setBottomExtra(info: View?) {
        // remove all other info views
        ViewEnabler.clearChildren(infoContainer, false)

        // and set current
        if (info != null) {
            // check layout params
            var lp = info.layoutParams
            if (lp == null) {
                // The values -1 and -2 are MATCH_PARENT and WRAP_CONTENT, so the extra view is
                // full width and wraps its height when it has no params.
                lp = BaseLayout.LayoutParams(-1, -2)
            }

            // add view to extra layout
            infoContainer.addView(info, lp)

            // make sure view is visible
            FabHelper.show(infoContainer)
        } else {
            // hide view since there are no children
            FabHelper.hide(infoContainer)
        }


        updateLayout()
    }

    fun setBottomExtraFullWidth() {
        (iconBadge.layoutParams as LayoutParams).anchorId = infoContainer.id
        (infoContainer.layoutParams as LayoutParams).anchorType = 0
    }

    /**
     * Evaluate if keyline should be used even if no icon is displayed
     */
    private fun isKeylineForced() = forceKeyline || displayMode != 0

    /**
     * An exact height from the parent is respected unchanged. In every other case a fixed base
     * height is chosen from the text line state and the display mode.
     */
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val heightMode = View.MeasureSpec.getMode(heightMeasureSpec)
        if (heightMode == View.MeasureSpec.EXACTLY) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec)
            return
        }

        // calculate base height
        var baseHeight: Int
        if (!ViewUtils.isMultiLine(textPrimaryView) && !ViewUtils.isMultiLine(textSecondaryView)
                && textSecondaryView.visibility != View.VISIBLE) {
            baseHeight = if (displayMode != 0) {
                SINGLE_LINE_WITH_AVATAR_HEIGHT
            } else {
                SINGLE_LINE_HEIGHT
            }
        } else {
            baseHeight = if (displayMode == 0) {
                TWO_LINE_HEIGHT_ALT
            } else {
                TWO_LINE_HEIGHT
            }
        }

        // The height may grow only when multiline is enabled with a single-line secondary label,
        // or when extra content is present. Otherwise the view is measured at exactly baseHeight
        // whatever the content needs.
        if (multilineEnabled && !ViewUtils.isMultiLine(textSecondaryView)
                || infoContainer.childCount > 0) {
            // allow larger
            val givenSize = View.MeasureSpec.getSize(heightMeasureSpec)
            // The parent size is used only if it is at least the base height. Example: base 72
            // with a given 300 measures with 300, while a given 50 keeps 72. The spec is
            // UNSPECIFIED, so children may still grow past it.
            if (givenSize >= baseHeight) {
                baseHeight = givenSize
            }

            super.onMeasure(widthMeasureSpec, View.MeasureSpec.makeMeasureSpec(baseHeight, View.MeasureSpec.UNSPECIFIED))
        } else {
            super.onMeasure(widthMeasureSpec, View.MeasureSpec.makeMeasureSpec(baseHeight, View.MeasureSpec.EXACTLY))
        }
    }

    override fun onCreateDrawableState(extraSpace: Int): IntArray {
        // The extra slot is reserved for state_checked. Without the +1, mergeDrawableStates would
        // have no free slot for it.
        val drawableState = super.onCreateDrawableState(extraSpace + 1)
        if (isChecked) {
            mergeDrawableStates(drawableState, CHECKED_STATE)
        }
        return drawableState
    }

    override fun drawableStateChanged() {
        super.drawableStateChanged()

        // secondary icon
        if (iconColorList != null) {
            // Mode 0 has no icon slot, so state changes do not tint. setIconColor also stores the
            // resolved color in iconColorInt, so that color becomes the fallback for the next
            // state lookup.
            val iconCL = if (displayMode == 0) null else iconColorList
            if (iconCL != null) {
                setIconColor(iconCL.getColorForState(drawableState, iconColorInt))
            }
        }
    }

    override fun jumpDrawablesToCurrentState() {
        super.jumpDrawablesToCurrentState()

        if (iconBadge.drawable != null) {
            iconBadge.drawable.jumpToCurrentState()
        }
    }

    override fun setEnabled(enabled: Boolean) {
        super.setEnabled(enabled)
        // This also propagates to the children, so the menu button and checkbox follow the item's
        // enabled state.
        ViewEnabler.setChildrenEnabled(this, enabled, false)
    }

    /**
     * Collect all views that can be checked in current hierarchy.
     */
    private fun collectCheckables(view: View) {
        // different branches
        if (view is Checkable) {
            // Nested checkables are found recursively, so a checkable inside any group is still
            // updated.
            checkableViews.add(view)
        }

        // recursive
        if (view is ViewGroup) {
            (0 until view.childCount).forEach {
                collectCheckables(view.getChildAt(it))
            }
        }
    }

    /**
     * Change the checked state of this view.
     *
     * @param checked true to check the view, false to uncheck it
     */
    override fun setChecked(checked: Boolean) {
        // The state must be stored before setTextPrim is called, because setTextPrim reads
        // isChecked.
        checkedState = checked

        // update all sub-elements
        checkableViews.forEach { it.isChecked = isChecked }

        // update main title label
        setTextPrim(primaryText)

        // update layout
        refreshDrawableState()
        invalidate()
    }

    override fun isChecked(): Boolean {
        return checkedState
    }

    override fun toggle() {
        isChecked = !checkedState
    }

    fun showInfo(text: CharSequence, durationMillis: Long) = showInfo(
            ThemeColors.getWarningColor(),
            R.drawable.ic_warning,
            text,
            durationMillis,
            null
    )

    /**
     * Show information panel that will be shown under main content of item.
     * @param panelColor color of panel
     * @param rightIcon icon used on right side
     * @param text text information
     * @param durationMillis how long should be messaged displayed (in milliseconds)
     * @param onHide listener that will be triggered when view will be removed
     */
    private fun showInfo(
            @ColorInt panelColor: Int,
            @DrawableRes rightIcon: Int,
            text: CharSequence,
            durationMillis: Long,
            onHide: (() -> Unit)?
    ) {

        // The anchor change stays in effect after the panel is removed. Padding is zeroed here and
        // restored only by updateLayoutParams when the fade-out finishes.
        setBottomExtraFullWidth()

        // inflate information view
        View.inflate(context, R.layout.view_list_item_inner_info, infoContainer)
        FabHelper.show(infoContainer)
        val infoLayout = ViewCompat.requireViewById<FrameLayout>(infoContainer, R.id.frame_layout_info)
        // Full width (-1) and wrap-content height (-2).
        FabHelper.setWidth(infoLayout, -1)
        FabHelper.setHeight(infoLayout, -2)
        infoLayout.setBackgroundColor(panelColor)
        FabHelper.hide(infoLayout)
        // icon view
        val icon = ViewCompat.requireViewById<ImageView>(infoLayout, R.id.image_view_info)
        icon.setImageResource(rightIcon)
        // text view
        val textInfo = ViewCompat.requireViewById<TextView>(infoLayout, R.id.text_view_info)
        textInfo.text = text

        ViewUtils.animate(infoLayout, ViewAnimations.Type.ALPHA)


        setPadding(0, 0, 0, 0)


        // hide info after given time
        TaskRunner.postDelayed(durationMillis) {
            // onHide is invoked right after the fade-out starts, before the panel is removed.
            AnimationRunner.fadeOut(infoLayout, ANIMATION_DURATION, ViewAnimations.Type.ALPHA,
                    object : ViewAnimations.AnimationListener {

                override fun onFinished(view: View) {
                    updateLayoutParams()
                    // release views
                    infoContainer.removeView(infoLayout)
                }
            })

            // inform listener
            onHide?.invoke()
        }
    }

    /**
     * Changes icon's color filter to the specified color
     *
     * @param iconView the view that shows the icon
     * @param iconColor a color to change the icon
     */
    private fun setDrawableTint(iconView: ImageView, @ColorInt iconColor: Int) {
        // A color of 0 only clears the color filter. Any other color is set as the view's color
        // filter.
        if (iconColor == 0) {
            iconView.colorFilter = null
            return
        }

        iconView.setColorFilter(iconColor, PorterDuff.Mode.SRC_IN)
    }

    /**
     * Tint icon of input image view with [ColorStateList] which
     * was set before.
     * @param imageView target view to be tinted
     * *
     * @param color selected color used for tint
     */
    private fun applyIconTint(imageView: ImageView, color: ColorStateList?) {
        ImageTint.setImageTintList(imageView, color)
    }

    // TODO extensions functions
    private fun dpToPx(dp: Float): Float {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, dp, Resources.getSystem().displayMetrics)
    }

    fun setMultiline(mode: Boolean) = setMultiline(mode, Int.MAX_VALUE, Int.MAX_VALUE)

    fun setMultiline(mode: Boolean, primary: Int) = setMultiline(mode, primary, Int.MAX_VALUE)

    /** Removes the right menu button (its listener and the button). */
    fun clearMenuItem() {
        menuButton.setOnClickListener(null)
        menuButton.isClickable = false
        FabHelper.hide(menuButton)
        updateLayout()
    }
}
