/*
 * A singleton of view helpers for an Android UI. It builds content views from plain text or HTML,
 * places small popups next to an anchor view, and sets up EditText fields with a clear icon and an
 * optional history popup. A post-order tree walk, visitTree, drives the helpers that enable,
 * invalidate, unbind or attach text watchers across a whole view hierarchy. The object holds
 * little state of its own: a lazily created main-thread handler and a few constants. The EditText
 * setup shares one clear drawable and one config between its text watcher and its touch handler
 * through closures.
 */
package app
import o.HostActivity
import o.ResourceUtils

import o.BaseActivity

import o.ThemeColors

import android.app.Activity
import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Bitmap
import android.graphics.Rect
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.os.Handler
import android.os.Looper
import android.text.Editable
import android.text.Html
import android.text.TextWatcher
import android.util.AttributeSet
import android.view.Gravity
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.view.inputmethod.EditorInfo
import android.webkit.WebView
import android.widget.AbsListView
import android.widget.AutoCompleteTextView
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.TextView
import androidx.annotation.ColorInt
import androidx.annotation.LayoutRes
import com.dradenia.android.library.core.R
import com.google.android.material.floatingactionbutton.FloatingActionButton
import java.util.ArrayList
import o.LogCategory
import o.LogFormatter
import o.LogLevel
import o.ScreenMetrics
import o.Registry
import o.Texts.hasText
import o.hide
import o.ImageTint
import o.ColorUtils
import o.ThreadUtils
import o.KeyboardHelper
import o.DrawableBuilder
import o.ActionPopup
import o.HtmlImageGetter
import androidx.core.view.ViewCompat

object ViewUtils {

    const val ICON_SIZE = 8

    /**
     * Lazy [Handler] object, bound to main thread.
     */
    private val mainHandler: Lazy<Handler> = lazy {
        Handler(Looper.getMainLooper())
    }

    /**
     * The layout is set as content view first, and only then is the ActivityToolbar wrapper built
     * and titled. The title goes through toCharSequence, so content may be a string resource id,
     * an HTML or plain string, a CharSequence, a TextHolder or any other object.
     */
    fun setContent(activity: BaseActivity, @LayoutRes layoutResId: Int, content: Any): ActivityToolbar {
        activity.setContentView(layoutResId)
        return ActivityToolbar(activity)
                .prepare()
                .setTitle(toCharSequence(content))
    }

    /**
     * Returns a LinearLayout wrapper holding the rendered content. When resultType is null the
     * type is detected from the content itself. Plain text and simple HTML go into a styled
     * TextView, and complex HTML goes into a configured WebView.
     */
    fun createView(
            context: Context,
            content: String,
            resultType: HtmlParser.ContentType? = null,
            tagDefinition: String = "",
            padded: Boolean = false,
            selectableText: Boolean = false): View {

        // create base view
        val layoutMain = LinearLayout(context)
        // Padding is applied only horizontally, using component_padding on both the left and the
        // right side.
        if (padded) {
            layoutMain.setPadding(
                    ResourceUtils.getDimensionPx(R.dimen.component_padding),
                    0,
                    ResourceUtils.getDimensionPx(R.dimen.component_padding),
                    0)
        }

        // create layout component
        val type = resultType ?: HtmlParser.getContentType(content)
        // The PLAIN and HTML_SIMPLE branches both add their TextView to layoutMain through
        // createTextView. Only the PLAIN branch sets the raw string without any HTML parsing.
        when (type) {
            HtmlParser.ContentType.PLAIN -> createTextView(context, layoutMain).apply {
                setTextIsSelectable(selectableText)
                setText(content)
            }
            HtmlParser.ContentType.HTML_SIMPLE -> {
                val textView = createTextView(context, layoutMain)
                textView.setHtmlText(content, selectableText)
            }
            HtmlParser.ContentType.HTML_COMPLEX -> {
                // The WebView is passed through Registry.webViewConfigurer before it is used, so
                // the same configurer later loads the page into it.
                val webView: WebView? = WebView(context).also { Registry.webViewConfigurer.configure(it) }
                if (webView == null) {
                    createTextView(context, layoutMain).also {
                        it.setHtmlText(content)
                    }
                } else {
                    // The page body is tagDefinition followed directly by content; with the
                    // default tagDefinition of "", only the content is loaded.
                    Registry.webViewConfigurer
                            .loadPage(webView, null, tagDefinition + content)
                    layoutMain.addView(webView)
                }
            }
        }

        return layoutMain
    }

    /**
     * A thin wrapper around createView that always turns text selection off.
     */
    fun createViewWith(context: Context, durationType: String,
                       resultType: HtmlParser.ContentType?, tagDefinition: String, padded: Boolean): View {
        return createView(
                context, durationType, resultType, tagDefinition, padded, false)
    }

    /**
     * Wraps createView with type detection, no tag prefix, no padding and no text selection.
     */
    fun createViewFor(context: Context, durationType: String) = createView(
                context, durationType, null, "", false, false)

    /**
     * An Int is treated as a string resource id, not as a number. For example, R.string.delete
     * yields the resource text, while a String such as "<b>x</b>" that HtmlParser.isHtml accepts
     * is parsed into styled text with images loaded through imageGetter.
     */
    fun toCharSequence(value: Any, imageGetter: Html.ImageGetter = HtmlImageGetter.getInstance()): CharSequence {
        return when (value) {
            is Int -> ResourceUtils.getString(value)
            is String -> if (HtmlParser.isHtml(value)) {
                HtmlParser.parse(value, imageGetter)
            } else value
            is CharSequence -> value
            is TextHolder -> value.getValue().getText()
            else -> value.toString()
        }
    }

    /**
     * A one-argument form that always uses the shared HtmlImageGetter instance. Kotlin resolves
     * one-argument calls to this overload.
     */
    fun toCharSequence(value: Any): CharSequence {
        val imageGetter = HtmlImageGetter.getInstance()
        return toCharSequence(value, imageGetter)
    }

    /**
     * Unlike createView, the CharSequence is set as it is, with no HTML detection, so any spans it
     * already carries are kept.
     */
    fun createLabel(
            context: Context,
            durationType: CharSequence,
            padded: Boolean = false,
            selectableText: Boolean = false): View {
        val layoutMain = LinearLayout(context)
        if (padded) {
            layoutMain
                    .setPadding(
                            ResourceUtils.getDimensionPx(R.dimen.component_padding),
                            0,
                            ResourceUtils.getDimensionPx(R.dimen.component_padding),
                            0)
        }

        createTextView(context, layoutMain).apply {
            setTextIsSelectable(selectableText)
            text = durationType
        }

        return layoutMain
    }

    /**
     * Inflating into a new FrameLayout attaches the layout to that frame, so layoutPopup is the
     * frame wrapping the icon and label. A null bitmap hides the icon, and text without content
     * hides the label, so either one can be shown alone.
     */
    fun showIconPopup(view: View, bitmap: Bitmap?, durationType: CharSequence) {
        // create layout
        val layoutPopup = LayoutInflater
                .from(view.context).inflate(R.layout.view_popup_icon_text, FrameLayout(view.context))
        // set icon
        val imageView = layoutPopup.findViewById<ImageView>(R.id.image_view_icon)
        if (bitmap != null) {
            imageView.setImageBitmap(bitmap)
        } else {
            imageView.hide()
        }
        // set text
        val textView = layoutPopup.findViewById<TextView>(R.id.text_view_label)
        if (hasText(durationType)) {
            textView.setTextContent(durationType, showHtmlMode = true)
        } else {
            textView.hide()
        }
        showPopup(view, layoutPopup)
    }

    /**
     * Builds a wrap-content PopupWindow and shows it above or below the anchor, centered
     * horizontally where it fits. The clamped width and height are used only to compute the
     * position; the window itself still wraps its content.
     */
    private fun showPopup(anchor: View, content: View) {
        val window = PopupWindow(anchor.context)
        val paddingSmall = ResourceUtils.getDimensionPx(R.dimen.component_padding)

        // prepare content
        window.contentView = content
        window.width = WindowManager.LayoutParams.WRAP_CONTENT
        window.height = WindowManager.LayoutParams.WRAP_CONTENT
        // With a background drawable set, an outside-touchable and focusable PopupWindow is
        // dismissed by a touch outside it or by the back key.
        window.isOutsideTouchable = true
        window.isFocusable = true
        window.setBackgroundDrawable(ColorDrawable(ThemeColors.popupBackground()))
        window.elevation = ResourceUtils.getDimension(R.dimen.elevation_high).toFloat()

        // get rectangle of view
        val offsetLoc = IntArray(2)
        // The anchor rectangle is built from window coordinates plus the anchor's current width
        // and height, so the anchor should already be laid out.
        anchor.getLocationInWindow(offsetLoc)
        val width: Int = anchor.width
        val height: Int = anchor.height
        val x: Int = offsetLoc[0]
        val y: Int = offsetLoc[1]
        val rect: Rect = Rect(x, y, x + width, y + height)

        // decide if add to top
        val centerX = rect.centerX()
        val centerY = rect.centerY()
        // The popup goes to the side with more room. For example, on a screen 2000 px high with an
        // anchor centerY of 1500, 1500 > 500, so forTop is true and the popup starts from
        // rect.top.
        val forTop = centerY > ScreenMetrics.height - centerY
        var anchorY = if (forTop) rect.top else rect.bottom

        // get dimension of popup window
        val maxWidth = (
                minOf(minOf(ScreenMetrics.width, ScreenMetrics.height),
                        (560f * ResourceUtils.resources.displayMetrics.density).toInt()) * 0.75).toInt()
        // For example, a 1080x2000 screen at density 3 gives maxWidth = min(1080, 1680) * 0.75 =
        // 810 px and maxHeight = 1800 px.
        val maxHeight = (ScreenMetrics.height * 0.9).toInt()

        // get real dimension of content
        content.layoutParams = ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        // Both measure specs are UNSPECIFIED, so measuredWidth and measuredHeight are the
        // content's natural size before the clamping below.
        content.measure(
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED))
        var popupWidth = content.measuredWidth
        if (popupWidth > maxWidth) {
            popupWidth = maxWidth
        }
        var popupHeight = content.measuredHeight
        if (popupHeight > maxHeight) {
            popupHeight = maxHeight
        }

        // decide if we should set dynamic center of popup window
        var anchorX = centerX - (popupWidth / 2)
        // Centering is kept inside the screen margins. For example, with centerX 100 and
        // popupWidth 400, anchorX = -100, which is raised to paddingSmall; the right edge is
        // handled the same way against ScreenMetrics.width.
        when {
            anchorX < paddingSmall -> anchorX = paddingSmall
            anchorX + popupWidth > ScreenMetrics.width - paddingSmall ->
                anchorX = ScreenMetrics.width - paddingSmall - popupWidth
        }

        // update target Y if needed
        if (forTop) {
            // When the popup sits above the anchor, its top moves up by its own height so that its
            // bottom edge meets the anchor's top.
            anchorY -= popupHeight
        }
        // The top edge is capped to paddingSmall above the screen bottom. The popup's height is
        // not considered in this cap.
        if (anchorY >= ScreenMetrics.height - paddingSmall) {
            anchorY = ScreenMetrics.height - paddingSmall
        }

        // show popup window
        window.showAtLocation(anchor, Gravity.NO_GRAVITY, anchorX, anchorY)
    }

    /**
     * Runs action once on a background task through a single-task TaskGroup started with the
     * activity. When the activity is finishing, the call only logs and returns, so action never
     * runs.
     */
    fun runAsync(activity: HostActivity, action: () -> Unit) {
        if (activity.isFinishing()) {
            // log error
            val e = Exception()
            val logger = LogCategory.default
            // The new Exception is passed only to supply a stack trace, and it is logged only when
            // the default category admits ERROR.
            if (logger.minPriority.priority <= LogLevel.ERROR.priority) {
                Logger4.e(e, LogFormatter.format(logger, null),
                        "runOnBgThread(), activity cannot be null or finishing, act: $activity")
            }

            return
        }

        // prepare group with one task
        val group = TaskGroup()
        // prepare is empty, and execute ignores the TaskControl, so the task cannot report
        // progress or react to cancellation.
        group.addTask(object : BackgroundTask() {
            override fun prepare() {
            }

            override fun execute(control: TaskControl) {
                action()
            }
        })

        // run task
        group.start(activity, "DIALOG_TAG_ASYNC_ACTION")
    }

    /**
     * A ColorStateList with a single empty state set matches every state, so the background tint
     * is the same color whether the view is pressed, disabled or focused. TextViews also get a
     * contrasting text color computed from that tint.
     */
    fun tint(view: View, @ColorInt color: Int) {
        ViewCompat.setBackgroundTintList(view, ColorStateList(arrayOf(IntArray(0)), intArrayOf(color)))
        if (view is TextView) {
            view.setTextColor(ColorUtils.contrastColor(color))
        }
    }

    fun tintImage(imageView: ImageView, @ColorInt color: Int) {
        ImageTint.setImageTintList(imageView, ColorStateList.valueOf(color))
    }

    @JvmOverloads
    fun checkView(view: View, flags: Int,
                  raster: ViewChange.Callback? = null): Boolean {
        return view.applyState(flags, raster)
    }

    fun setEnabled(view: View, enable: Boolean) {
        setEnabledTree(view, enable)
    }

    /**
     * Because visitTree calls visit(View) for groups as well, every ViewGroup is enabled or
     * disabled along with its leaves. includeRoot = false skips only the root view itself, not its
     * children.
     */
    fun setEnabledTree(
            rootView: View,
            enable: Boolean,
            includeRoot: Boolean = true) {
        visitTree(rootView, object : ViewVisitor {
            override fun visit(view: View) {
                if (view == rootView && !includeRoot) {
                    return
                }

                view.setEnabled(enable)
            }

            override fun visit(viewGroup: ViewGroup) {
                // noop
            }
        })
    }

    /**
     * On the main thread each view is invalidated directly. From any other thread postInvalidate
     * is used, which schedules the redraw on the UI thread.
     */
    fun invalidateTree(root: ViewGroup) {
        val allowPost = ThreadUtils.isMainThread()
        visitTree(root, object : ViewVisitor {
            override fun visit(view: View) {
                if (allowPost) {
                    view.invalidate()
                } else {
                    view.postInvalidate()
                }
            }

            override fun visit(viewGroup: ViewGroup) {
                // noop
            }
        })
    }

    /**
     * For a ViewGroup the group's own visibility is ignored, and the result is true only if some
     * descendant leaf is VISIBLE. An empty group therefore returns false, even when the group
     * itself is VISIBLE.
     */
    fun hasVisibleView(view: View): Boolean {
        if (view is ViewGroup) {
            for (i in 0 until view.childCount) {
                if (hasVisibleView(view.getChildAt(i))) {
                    return true
                }
            }

            return false
        }

        return view.visibility == View.VISIBLE
    }

    /**
     * Visit each View in view tree and do operations depending on its type.
     */
    fun visitTree(view: View, visitor: ViewVisitor) {
        // The walk is post-order: all children are visited first, and then, still inside this
        // branch where view is smart-cast, the visit(ViewGroup) overload runs for the group. Null
        // children are skipped.
        if (view is ViewGroup) {
            for (i in 0 until view.childCount) {
                val root = view.getChildAt(i)
                root?.run { visitTree(this, visitor) }
            }
            visitor.visit(view)
        }
        // Here view is typed as View again, so visit(View) runs for every node, ViewGroups
        // included. A group therefore gets visit(ViewGroup) first and then visit(View).
        visitor.visit(view)
    }

    /**
     * Releases listeners and drawables across the whole tree and empties every group. A null
     * parent is only logged. WebViews are collected during the walk and destroyed after it has
     * finished.
     */
    fun unbindViews(parent: View?, includeRoot: Boolean) {
        if (parent == null) {
            val msg = "unbindViews(), null parent. Should not be used. Left only from historical reasons!"
            ErrorLog.error("ViewUtils", msg, null)
            return
        }

        // get all views that needs to be destroyed
        val rootView = parent
        val listDestroyer = ArrayList<View>()
        visitTree(parent, object : ViewVisitor {
            override fun visit(view: View) {
                if (view == rootView && !includeRoot) {
                    return
                }

                // WebViews are only collected here and released after the traversal ends, once
                // every group has already dropped its children.
                if (view is WebView) {
                    listDestroyer.add(view)
                } else {
                    releaseView(view)
                }
            }

            override fun visit(viewGroup: ViewGroup) {
                try {
                    // This runs after the group's children have been visited and released, so
                    // removing them cannot skip any child. Any exception it throws is ignored.
                    viewGroup.removeAllViews()
                } catch (e: Exception) {
                }
            }
        })

        // destroy all WebView instances
        listDestroyer.forEach { releaseView(it) }
    }

    /**
     * Adds the same watcher instance to every EditText in the subtree, the root included when it
     * is an EditText.
     */
    fun addTextWatcher(parent: View, watcher: TextWatcher) {
        visitTree(parent, object : ViewVisitor {
            override fun visit(view: View) {
                if (view is EditText) {
                    view.addTextChangedListener(watcher)
                }
            }

            override fun visit(viewGroup: ViewGroup) {
                // noop
            }
        })
    }

    /**
     * Mirror of addTextWatcher. The same watcher instance must be passed for TextView to find and
     * remove it.
     */
    fun removeTextWatcher(parent: View, watcher: TextWatcher) {
        visitTree(parent, object : ViewVisitor {
            override fun visit(view: View) {
                if (view is EditText) {
                    view.removeTextChangedListener(watcher)
                }
            }

            override fun visit(viewGroup: ViewGroup) {
                // noop
            }
        })
    }

    /**
     * Inflating with attachToRoot = false still lets root supply layout params for the TextView,
     * which is then added to root by hand. With a null root the TextView is returned unattached
     * and without layout params.
     */
    fun createTextView(context: Context, root: ViewGroup? = null): TextView {
        return LayoutInflater.from(context)
                .inflate(R.layout.styled_text_view, root, false).also {
                    it as TextView
                    root?.addView(it)
                } as TextView
    }

    fun createPlainTextView(context: Context): TextView {
        return createTextView(context, null)
    }

    /**
     * Builds a view through its (Context, AttributeSet, int) constructor. defStyleAttr is used as
     * the theme of a ContextThemeWrapper, while the constructor itself receives a null
     * AttributeSet and 0.
     */
    @Suppress("Recycle")
    fun <T : View> instantiate(context: Context, clazz: Class<T>, defStyleAttr: Int): T {
        return try {
            val wrapper = android.view.ContextThemeWrapper(context, defStyleAttr)
            // A class without this exact three-argument constructor fails here with
            // NoSuchMethodException, which the catch turns into the error below.
            clazz.getDeclaredConstructor(
                    Context::class.java,
                    AttributeSet::class.java,
                    Int::class.javaPrimitiveType).newInstance(wrapper, null, 0)
        } catch (e: Exception) {
            val msg = "createView($clazz, $defStyleAttr)"
            ErrorLog.error("ViewUtils", msg, e)

            // Every failure is logged with its cause and then reported as
            // IllegalArgumentException, which does not carry the original exception.
            throw IllegalArgumentException("Unable to create instance of $clazz")
        }
    }

    /**
     * Shows a one-item popup for the target view; choosing the delete item runs action.
     */
    fun showDeletePopup(
            activity: Activity,
            targetView: View,
            action: () -> Unit) {
        // create actions
        val popUpMenu = ActionPopup(activity, targetView)
        popUpMenu.addItem(
                0L,
                R.string.delete,
                R.drawable.ic_delete)
        // The listener does not check the item id, since only one item exists, and returns true to
        // mark the click as handled.
        popUpMenu.setOnItemClickListener {
            action()
            true
        }
        popUpMenu.show()
    }

    /**
     * Unbind different types of views.
     *
     * @param view view to be destroyed
     */
    private fun releaseView(view: View) {
        // Each listener is cleared in its own try block, so a failure while clearing one listener
        // does not stop the later steps.
        try {
            view.setOnClickListener(null)
        } catch (t: Throwable) {
        }
        try {
            view.setOnCreateContextMenuListener(null)
        } catch (t: Throwable) {
        }
        try {
            view.setOnFocusChangeListener(null)
        } catch (t: Throwable) {
        }
        try {
            view.setOnKeyListener(null)
        } catch (t: Throwable) {
        }
        try {
            view.setOnLongClickListener(null)
        } catch (t: Throwable) {
        }
        try {
            view.setOnClickListener(null)
        } catch (t: Throwable) {
        }
        // Clearing drawable callbacks stops the drawables from holding a reference back to the
        // view. ImageViews also drop their image and background.
        view.background?.setCallback(null)
        if (view is ImageView) {
            view.drawable?.setCallback(null)
            view.setImageDrawable(null)
            view.background = null
        }
        // The WebView case is reached here last, after its listeners and drawables have been
        // cleared.
        if (view is WebView) {
            view.destroy()
        }
    }

    /**
     * Enumeration that contains all possible modes, when clear icon should be
     * associated with [EditText].
     */
    enum class ClearMode {
        /**
         * Clear icon will never be shown.
         */
        NEVER,
        /**
         * Clear icon will be shown only while the associated [EditText]
         * contains some text.
         */
        EDITING,
        /**
         * Clear icon will be shown only while the associated [EditText]
         * is empty.
         */
        UNLESS_EDITING,
        /**
         * Clear icon will be always visible.
         */
        ALWAYS
    }

    /**
     * Sides where the clear icon may be positioned.
     */
    enum class IconSide {
        LEFT,
        RIGHT
    }

    /**
     * Applies config to text and wires the clear icon. The watcher decides when the icon shows,
     * and handleTouch reacts to taps on it. Both rely on the same config and the same
     * clearDrawable.
     */
    fun setEditText(text: EditText, config: EditTextConfig) {
        // maxLines <= 0, including the default -1, leaves the line settings untouched. For
        // example, maxLines = 1 makes the field single-line, and 3 allows up to three lines.
        if (config.maxLines > 0) {
            text.setSingleLine(config.maxLines <= 1)
            text.maxLines = config.maxLines
        }
        // Setting a non-empty text also places the cursor after its last character.
        text.imeOptions = EditorInfo.IME_ACTION_NONE
        if (config.text.isNotEmpty()) {
            text.setText(config.text)
            text.setSelection(config.text.length)
        }
        text.hint = config.hint
        try {
            // One clear drawable is built and shared by the touch handler and the watcher. If
            // building it or wiring the listeners throws, the error is logged below and the field
            // keeps its text and hint without clear-icon handling.
            val clearDrawable = DrawableBuilder
                    .create(R.drawable.ic_cross)
                    .build()
            text.setOnTouchListener { view, event ->
                handleTouch(text, config, clearDrawable, view, event)
            }

            // show or hide clear icon according to the current content
            val watcher = object : TextWatcher {
                override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                    // The decision reads the EditText's current text, not s. For example, with
                    // EDITING and the text "abc" the icon is shown, and once the text is "" it is
                    // removed.
                    val drawable: Drawable? = when (config.clearMode) {
                        ClearMode.NEVER -> null
                        ClearMode.ALWAYS -> clearDrawable
                        ClearMode.EDITING -> if (text.text.toString() != "") clearDrawable else null
                        ClearMode.UNLESS_EDITING -> if (text.text.toString() == "") clearDrawable else null
                    }
                    // The icon is placed only on config.iconSide, and the opposite side is set to
                    // null.
                    text.setCompoundDrawables(
                            if (config.iconSide == IconSide.LEFT) drawable else null,
                            null,
                            if (config.iconSide == IconSide.RIGHT) drawable else null,
                            null)
                }

                override fun afterTextChanged(s: Editable) {
                }

                override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
                }
            }
            text.addTextChangedListener(watcher)
            // Calling the watcher once by hand sets the icon for the text already present. The
            // empty arguments do not matter, because the watcher reads text.text.
            watcher.onTextChanged("", 0, 0, 0)
        } catch (e: Exception) {
            // Failures are logged only when the default category admits ERROR.
            val logger = LogCategory.default
            if (logger.minPriority.priority <= LogLevel.ERROR.priority) {
                Logger4.e(e, LogFormatter.format(logger, null),
                        "setEditText($text, $config)")
            }
        }
    }

    /**
     * Touch handler of an EditText set up by setEditText. It returns false, letting normal touch
     * handling go on, unless the clear icon is currently shown on config.iconSide and an ACTION_UP
     * lands on it.
     */
    private fun handleTouch(
            text: EditText,
            config: EditTextConfig,
            clearDrawable: Drawable,
            view: View,
            event: MotionEvent
    ): Boolean {
        val drawables = text.compoundDrawables
        // Index 0 of compoundDrawables is the left drawable and 2 is the right one, so a missing
        // icon on the configured side ends the handling here.
        val drawableMain = drawables[if (config.iconSide == IconSide.LEFT) 0 else 2]
                ?: return false

        // react only when touch is released
        if (event.action != MotionEvent.ACTION_UP) {
            return false
        }

        // handle only touches on the icon
        if (!(config.iconSide == IconSide.LEFT
                        && event.x < text.paddingLeft + clearDrawable.intrinsicWidth)
                && (!(config.iconSide == IconSide.RIGHT
                        && event.x > text.width - text.paddingRight - clearDrawable.intrinsicWidth))) {
            // The hit zone is the icon's intrinsic width measured from the padded edge. For
            // example, with width 600, paddingRight 20 and a 48 px icon on the right side, only
            // touches with x > 532 get past this check.
            return false
        }

        // if we should display icon continuously
        val drawable = if (config.clearMode == ClearMode.ALWAYS
                || config.clearMode == ClearMode.UNLESS_EDITING) clearDrawable else null

        // set drawable on desired position
        text.setCompoundDrawables(
                if (config.iconSide == IconSide.LEFT) {
                    // ALWAYS and UNLESS_EDITING keep the icon; EDITING removes it here. Clearing
                    // the text afterwards triggers the watcher, which sets the icon again for the
                    // new content.
                    drawable
                } else {
                    null
                },
                null,
                if (config.iconSide == IconSide.RIGHT) {
                    drawable
                } else {
                    null
                },
                null)

        // check auto-complete
        val rasterAutoComplete: SearchHistory?
        rasterAutoComplete = if (text is AutoCompleteTextView
                && text.tag is SearchHistory) {
            text.tag as SearchHistory
        } else {
            null
        }

        // Without a SearchHistory tag that has items, the text is cleared at once. Otherwise a
        // popup lets the user either clear the text or clear the history.
        if (rasterAutoComplete == null
                || !rasterAutoComplete.hasItems()) {
            text.setText("")
            if (config.editing) {
                KeyboardHelper.showKeyboard(text)
            }
        } else {
            val positionX = if (config.iconSide == IconSide.RIGHT) {
                view.measuredWidth
            } else {
                0
            }

            // The popup is anchored to the touched view and attached to the activity reported by
            // ActivityTracker.current().
            val popUpMenu = ActionPopup(
                    ActivityTracker.current()!!,
                    view)
            popUpMenu.addItem(1L, R.string.clear, R.drawable.ic_cross)
            popUpMenu.addItem(2L, R.string.remove_history, R.drawable.ic_delete)
            popUpMenu.setOnItemClickListener {
                val id = it.id
                // Id 1 clears the text, reopening the keyboard when config.editing is set; id 2
                // empties the history and leaves the text unchanged.
                if (id == 1L) {
                    text.setText("")
                    if (config.editing) {
                        KeyboardHelper.showKeyboard(text)
                    }
                } else if (id == 2L) {
                    rasterAutoComplete.clear()
                }

                true
            }
            popUpMenu.show()

        }

        // Returning true consumes the ACTION_UP, so a tap on the icon is not passed on as an
        // ordinary touch of the field.
        return true
    }

    /**
     * Settings read by setEditText and handleTouch. Both closures keep a reference to the same
     * instance, so changes made after setup still affect later touches and text changes.
     */
    class EditTextConfig {
        var text: CharSequence = ""
        var hint: CharSequence = ""
        /**
         * Values of 0 or less leave the line settings unchanged.
         */
        var maxLines = -1
        var clearMode: ClearMode = ClearMode.NEVER
        var iconSide: IconSide = IconSide.RIGHT
        /**
         * When true, clearing the text through the icon or the popup reopens the soft keyboard.
         */
        var editing = false
    }

    /**
     * Inflates the button layout straight into parent and returns the view with id fab found
     * there, with the add icon and the given listener set; a null listener clears any click
     * listener.
     */
    fun createFab(
            context: Context,
            parent: ViewGroup,
            listener: View.OnClickListener?): FloatingActionButton {

        // The inflated layout is attached to parent at once, so the FAB becomes part of the
        // parent's children.
        View.inflate(context, R.layout.view_floating_button_br, parent)
        val fab: FloatingActionButton =  parent.findViewById(R.id.fab)
        fab.setImageResource(R.drawable.ic_add)
        fab.setOnClickListener(listener)

        return fab
    }

    /**
     * Adds a hint button using the HINT_BUTTON icon size.
     */
    fun addButton(group: ViewGroup?, description: CharSequence, icon: Drawable?, padding: Int = 0) {
        IconSize.HINT_BUTTON.run {
            addButtonHint(group,this, description, icon, padding)
        }
    }

    fun addButtonHint(group: ViewGroup?, scanner: IconSize, description: CharSequence, icon: Drawable?, padding: Int = 0) {
        // A missing group, a description without text or a null icon adds nothing; the call is
        // only logged at DEBUG level.
        if (group == null || !hasText(description) || icon == null) {
            val logger = LogCategory.default
            if (logger.minPriority.priority <= LogLevel.DEBUG.priority) {
                Logger4.d(null, LogFormatter.format(logger, null),
                        "addButtonHint($group, $scanner, $description, $icon, $padding), invalid parameters")
            }
            return
        }

        val imageView = ImageView(group.context)
        imageView.scaleType = ImageView.ScaleType.CENTER_CROP
        imageView.layoutParams = AbsListView.LayoutParams(
                scanner.width, scanner.height)
        imageView.setPadding(
                scanner.padding, scanner.padding,
                scanner.padding, scanner.padding)
        imageView.setImageDrawable(icon)
        // A tap shows the icon and description in a popup anchored to this button.
        imageView.setOnClickListener { showHint(padding, icon, description, it) }
        group.addView(imageView)
    }

    /**
     * The icon is drawn into a bitmap of HINT_POPUP size, with padding added first when padding is
     * non-zero, and shown with the description through showIconPopup.
     */
    private fun showHint(padding: Int, icon: Drawable, description: CharSequence, view: View) {
        val bitmapIcon = if (padding == 0) {
            Drawables.toBitmap(
                    icon, IconSize.HINT_POPUP)
        } else {
            Drawables.toBitmap(
                    Drawables.addPadding(icon, padding),
                    IconSize.HINT_POPUP)
        }

        showIconPopup(view, bitmapIcon, description)
    }

    // ** asked for by the screens of package o (moved here from the written o.ViewUtils) **

    /** Removes the views of [container] ([keepFirst]: all but its first). */
    fun resetContainer(container: ViewGroup, keepFirst: Boolean) {
        // For example, 3 children with keepFirst give removeViews(1, 2), and without it
        // removeViews(0, 3). With 0 children and keepFirst, both the start and the count are 0, so
        // nothing is removed.
        container.removeViews(if (keepFirst) minOf(1, container.childCount) else 0, (container.childCount - if (keepFirst) 1 else 0).coerceAtLeast(0))
    }

    /** Makes a custom compound [view] act as one tappable item. */
    fun prepareView(view: View) {
        view.isClickable = true
        view.isFocusable = true
    }

    /** Default duration of view animations in ms. */
    private const val ANIMATION_DURATION = 250L

    /** Set [drawable] to [view]; the view is hidden when there is nothing to show. */
    fun setImage(view: ImageView, drawable: Drawable?) {
        view.setImageDrawable(drawable)
        view.visibility = if (drawable == null) View.GONE else View.VISIBLE
    }

    /** True when the text of [view] is laid out on more than one line. */
    fun isMultiLine(view: TextView): Boolean {
        val layout = view.layout
        // Before the first layout pass view.layout is null, so the result is false until the text
        // has been laid out.
        return layout != null && layout.lineCount > 1
    }

    /** Show [view] with an animation of [type]. */
    fun animate(view: View, type: o.ViewAnimations.Type) {
        o.ViewAnimations.show(view, type, ANIMATION_DURATION)
    }

    /** Show [view] with an animation of [type] (as [animate]). */
    @JvmStatic
    fun setAnimation(view: View, type: o.ViewAnimations.Type) = animate(view, type)

    /** Set the [visibility] (View.VISIBLE, View.GONE ...) of [view]. */
    @JvmStatic
    fun setVisibility(view: View, visibility: Int) {
        view.visibility = visibility
    }

    /** Set the [visibility] of [view], shown or hidden with an animation of [type] (none when null). */
    @JvmStatic
    fun setVisibility(view: View, visibility: Int, type: o.ViewAnimations.Type?) {
        // A null type or an unchanged visibility is set directly. VISIBLE is shown with an
        // animation, and any other value, such as GONE or INVISIBLE, is hidden with an animation.
        when {
            type == null || view.visibility == visibility -> view.visibility = visibility
            visibility == View.VISIBLE -> o.ViewAnimations.show(view, type, ANIMATION_DURATION)
            else -> o.ViewAnimations.hide(view, type, ANIMATION_DURATION, null)
        }
    }

    /** Indent [view]: its start padding set to [indent] pixels. */
    fun setIndent(view: View, indent: Int) {
        // Only the start padding changes; the top, end and bottom paddings are copied from their
        // current values.
        view.setPaddingRelative(indent, view.paddingTop, view.paddingEnd, view.paddingBottom)
    }

    /** The view is drawn again whenever the main map changes (see [o.ViewHelper.attach]). */
    fun attach(view: View) = o.ViewHelper.attach(view)

    /** True while the view and all its ancestors are visible in an attached window. */
    fun isDisplayed(view: View): Boolean = view.isShown

    /** The view's drawing rectangle in the coordinates of [ancestor], which must contain it. */
    fun boundsIn(view: View, ancestor: ViewGroup): Rect {
        val rect = Rect()
        view.getDrawingRect(rect)
        // ViewGroup.offsetDescendantRectToMyCoords throws IllegalArgumentException when view is
        // not a descendant of ancestor.
        ancestor.offsetDescendantRectToMyCoords(view, rect)
        return rect
    }

    /** Gives [view] the id [id]. */
    fun setId(view: View, id: Int) {
        view.id = id
    }

    /** The view holding the whole window of [activity] (its decor view). */
    fun getRootView(activity: Activity): View = activity.window.decorView

    /**
     * Simple view visitor for visiting whole view tree.
     */
    interface ViewVisitor {
        /**
         * visitTree calls this for every node, ViewGroups included. For a group it runs after all
         * children and after visit(ViewGroup).
         */
        fun visit(view: View)
        fun visit(viewGroup: ViewGroup)
    }
}
