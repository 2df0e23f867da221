package common

import android.content.Context
import android.content.DialogInterface
import android.graphics.Typeface
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.CheckBox
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.ScrollView
import android.widget.TextView
import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import com.dradenia.android.library.core.R
import o.BaseDialog
import o.SpinnerItem

/**
 * Custom dialog for displaying custom contents in it.
 * To create it, use [Builder].
 *
 * @param context Non-null Android context. */
class CustomDialog private constructor(context: Context, theme: Int) : BaseDialog(context, theme) {

    // optional lock state of the dialog
    private var union: DialogLock? = null

    // buttons of the dialog, keyed by DialogInterface.BUTTON_POSITIVE/NEGATIVE/NEUTRAL
    private val buttons = HashMap<Int, Button>()

    /** Listener of the dialog's cancel, set by [Builder.setOnCancelListener]. */
    var onCancelListener: DialogInterface.OnCancelListener? = null
        private set

    /** Listener of the dialog's dismiss, set by [Builder.setOnDismissListener]. */
    var onDismissListener: DialogInterface.OnDismissListener? = null
        private set

    // custom content set by Builder.setView(content, scrolls)
    private var customView: View? = null

    /** The custom content of the dialog, as set by [Builder.setView]. */
    fun getCustomView(): View = checkNotNull(customView) { "No custom view" }

    // whether back press and a touch outside may cancel the dialog
    private var cancelable = true

    override fun setCancelable(flag: Boolean) {
        cancelable = flag
        super.setCancelable(flag)
    }

    /** Whether the dialog may be cancelled, as set by the builder or [setCancelable]. */
    fun isCancelable(): Boolean = cancelable

    /** Layout of the dialog, with access to the texts of its buttons. */
    fun getLayout(): o.DialogLayout = o.DialogLayout(this)

    /**
     * Without setUnion the dialog handles back press as passed to setCancelable; a set lock
     * that is locked makes it ignore back press.
     */
    // listener asked first on a back press (set by Builder.setBackListener)
    private var backListener: o.OnBackListener? = null

    override fun onBackPressed() {
        // a back press the listener consumes goes no further
        if (backListener?.onBack() == true) {
            return
        }
        // back press is ignored only while a set lock is locked
        if (union?.isLocked() != true) {
            super.onBackPressed()
        }
    }

    // row of buttons of the default layout
    private var buttonRow: LinearLayout? = null

    // title row (icon and title) of the default layout, null without one
    private var headerRow: View? = null

    /** Title row of the dialog (default layout only). */
    fun getHeader(): Header = Header()

    /** Title row of the default layout (icon and title). */
    inner class Header {

        /** Hides the title row. */
        fun hide() {
            headerRow?.visibility = View.GONE
        }
    }

    /** Action buttons in the title row (default layout only). */
    fun menu(): Menu = Menu()

    /** Action buttons in the title row of the default layout. */
    inner class Menu {

        /** Adds the button [id] with the icon [iconRes], described by [titleRes]; a click runs [action]. */
        fun addItem(id: Int, @StringRes titleRes: Int, @DrawableRes iconRes: Int, action: (View) -> Unit) {
            val row = headerRow as? ViewGroup ?: return
            row.addView(android.widget.ImageButton(context, null, android.R.attr.borderlessButtonStyle).apply {
                tag = id
                setImageResource(iconRes)
                contentDescription = context.getString(titleRes)
                setOnClickListener { action(it) }
            })
        }
    }

    /** Buttons of the dialog, to set them while it is shown (default layout only). */
    val buttonsPanel: ButtonsPanel
        get() = ButtonsPanel()

    /** Buttons of the default layout, set after the dialog is created. */
    inner class ButtonsPanel {

        /** Remove all buttons. */
        fun clearButtons() {
            buttonRow?.removeAllViews()
            buttons.clear()
        }

        /**
         * Set the button [which] (DialogInterface.BUTTON_POSITIVE ...) with the text [text];
         * [listener] returns true to close the dialog.
         */
        fun setButton(which: Int, @StringRes text: Int, listener: () -> Boolean) {
            val row = buttonRow ?: return
            buttons.remove(which)?.let { row.removeView(it) }
            val button = Button(context, null, android.R.attr.borderlessButtonStyle).apply {
                setText(text)
                setOnClickListener {
                    if (listener()) {
                        dismiss()
                    }
                }
            }
            buttons[which] = button
            row.addView(button)
        }
    }

    /** The buttons of the dialog. */
    fun buttonBar(): ButtonBar = ButtonBar()

    fun getButtonBar(): ButtonBar = ButtonBar()

    /** Access to the buttons of a shown dialog. */
    inner class ButtonBar {

        /**
         * Enables or disables a button.
         * @param which DialogInterface.BUTTON_POSITIVE (-1), BUTTON_NEGATIVE (-2) or BUTTON_NEUTRAL (-3)
         */
        fun setButtonEnabled(which: Int, enabled: Boolean) {
            buttons[which]?.isEnabled = enabled
        }

        fun getButton(which: Int): Button? = buttons[which]

        /** Shows or hides a button; a shown button shows the bar too. */
        fun setButtonVisibility(which: Int, visibility: Int) {
            buttons[which]?.visibility = visibility
            if (visibility == View.VISIBLE) {
                buttonRow?.visibility = View.VISIBLE
            }
        }

        /** Shows or hides the whole bar of buttons. */
        fun setVisibility(visibility: Int) {
            buttonRow?.visibility = visibility
        }
    }

    /**
     * Listener of a dialog button.
     */
    fun interface OnButtonClick {

        /**
         * @param dialog dialog of the button, null when the action runs without a dialog
         * @param view clicked button, null when the action runs without a dialog
         * @param which DialogInterface.BUTTON_POSITIVE, BUTTON_NEGATIVE or BUTTON_NEUTRAL
         * @return true to close the dialog
         */
        fun onClick(dialog: CustomDialog?, view: View?, which: Int): Boolean
    }

    /** Where the dialog content sits and how much of the screen it may take. */
    enum class Position {
        TOP, MIDDLE, BOTTOM
    }

    /** [Position] under the name the slider dialog builds with. */
    typealias ButtonPosition = Position

    enum class Size {
        MIDDLE, MAX_W, MAX_WH
    }

    // Dialog builder for the custom dialog.
    class Builder @JvmOverloads constructor(
            private val context: Context,
            private val cancelable: Boolean,
            ye: (Builder.() -> Unit)? = null) {

        // lock state passed to the dialog
        private var union: DialogLock? = null
        // listener of the dialog's cancel
        private var onCancelListener: DialogInterface.OnCancelListener? = null
        // listener of the dialog's dismiss
        private var onDismissListener: DialogInterface.OnDismissListener? = null
        // main content of the Dialog.
        private var view: View? = null
        // layout parameters of the dialog.
        private var params: ViewGroup.LayoutParams? = null
        // fullscreen flag for displaying.
        private var fullscreen = false

        // parts of the default layout: header, message, custom content and buttons
        private var title: CharSequence? = null
        @DrawableRes
        private var titleIcon = 0
        private var message: CharSequence? = null
        private var content: View? = null
        private var contentScrolls = false
        private val buttons = LinkedHashMap<Int, ButtonSpec>()
        private var checkBox: CheckBox? = null
        // look of the default layout
        private var style = Style.BASE
        // theme of the dialog, 0 for the default dialog themes
        private var theme = 0

        /** Look of the default layout: BASE with padding around, FLAT without it. */
        /** Kind of dialog: INFO only shows information and is closed by going back, QUESTION asks before an action. */
        enum class Type { BASE, INFO, QUESTION }

        constructor(context: Context, type: Type) : this(context, true)

        enum class Style { BASE, FLAT }

        fun setStyle(style: Style): Builder {
            this.style = style
            return this
        }

        /** Theme of the dialog, used instead of the default dialog themes. */
        fun setTheme(theme: Int): Builder {
            this.theme = theme
            return this
        }

        // where the content sits on the screen, null for the theme's place
        private var position: Position? = null

        // how much of the screen the dialog takes, null for the theme's size
        private var size: Size? = null

        /** Window of the dialog of [size] (as [create] with a size). */
        fun setSize(size: Size): Builder {
            this.size = size
            return this
        }

        /** Content of the dialog at [position] (as [create] with a position). */
        fun setPosition(position: Position): Builder {
            this.position = position
            return this
        }

        // button with only an icon at the end of the title row, and its listener
        @DrawableRes
        private var iconButton = 0
        private var iconButtonListener: OnButtonClick? = null
        // listener asked first on a back press
        private var backListener: o.OnBackListener? = null

        /**
         * Adds a button with only [icon] at the end of the title row; [listener] gets the button
         * view (which is 0) and closes the dialog when it returns true.
         */
        fun addIconButton(@DrawableRes icon: Int, listener: OnButtonClick): Builder {
            iconButton = icon
            iconButtonListener = listener
            return this
        }

        /** Sets [listener] asked first when back is pressed in the dialog. */
        /** [listener] is asked first when the dialog is closed by going back ([NavigationListener.onClose]). */
        fun setNavigationListener(listener: o.NavigationListener): Builder =
            setBackListener(object : o.OnBackListener {
                override fun onBack(): Boolean = listener.onClose()
            })

        fun setBackListener(listener: o.OnBackListener?): Builder {
            backListener = listener
            return this
        }

        private class ButtonSpec(val text: CharSequence, val listener: OnButtonClick) {
            @DrawableRes
            var icon = 0
        }

        fun getContext(): Context = context

        /**
         * Set if dialog should be used in fullscreen mode. Default value is [false].
         * @param fullscreen Whether this dialog should be used in fullscreen mode.
         */
        fun setFullscreen(fullscreen: Boolean) {
            this.fullscreen = fullscreen
        }

        /**
         * Set the listener called when the dialog is cancelled.
         */
        fun setOnCancelListener(listener: DialogInterface.OnCancelListener?): Builder {
            this.onCancelListener = listener
            return this
        }

        /**
         * Set the listener called when the dialog is dismissed.
         */
        fun setOnDismissListener(listener: DialogInterface.OnDismissListener?): Builder {
            this.onDismissListener = listener
            return this
        }

        /**
         * Set the [DialogLock] reference, which controls handling of the back press.
         * @param union Lock state instance.
         */
        fun setUnion(union: DialogLock?) {
            this.union = union
        }

        /**
         * Set the main view of the dialog. It replaces the whole default layout (title, message,
         * content and buttons).
         * @param view View to set and display.
         */
        fun setView(view: View): Builder {
            this.view = view
            return this
        }

        /**
         * Set the custom content, shown below the title and message and above the buttons.
         * @param scrolls true when the content scrolls by itself; otherwise it's put in a
         * scroll view
         */
        fun setView(content: View?, scrolls: Boolean): Builder {
            this.content = content
            this.contentScrolls = scrolls
            return this
        }

        fun setContent(content: View?, scrolls: Boolean): Builder = setView(content, scrolls)

        fun setContent(text: CharSequence, value: CharSequence, newLine: Boolean): Builder =
            setMessage(text, value, newLine)

        // view below the content, outside its scrolling
        private var bottomView: View? = null

        /** Sets [view] shown below the content (it does not scroll with it), above the buttons. */
        fun setBottomView(view: View?): Builder {
            bottomView = view
            return this
        }

        fun setContentView(content: View?, scrolls: Boolean): Builder = setView(content, scrolls)

        @JvmOverloads
        fun setTitle(title: CharSequence?, @DrawableRes icon: Int = 0): Builder {
            this.title = title
            this.titleIcon = icon
            return this
        }

        @JvmOverloads
        fun setTitle(@StringRes title: Int, @DrawableRes icon: Int = 0): Builder {
            return setTitle(context.getString(title), icon)
        }

        fun setTitleAndIcon(@StringRes title: Int, @DrawableRes icon: Int): Builder = setTitle(title, icon)

        fun setIcon(@DrawableRes icon: Int): Builder = apply { titleIcon = icon }

        /** Sets the icon shown beside the title. */
        fun setTitleIcon(@DrawableRes icon: Int): Builder = setIcon(icon)

        fun setMessage(message: CharSequence?): Builder {
            this.message = message
            return this
        }

        fun setMessage(@StringRes message: Int): Builder = setMessage(context.getString(message))

        /** Message of [text] and its [value], on a line of its own when [newLine]. */
        /** Content [text] with [value] (as setContent), the storage pages' form. */
        fun configure(text: CharSequence, value: CharSequence, newLine: Boolean): Builder =
                setContent(text, value, newLine)

        fun setMessage(text: CharSequence, value: CharSequence, newLine: Boolean): Builder =
                setMessage(android.text.TextUtils.concat(text, if (newLine) "\n" else " ", value))

        /** Title [title] with [text] above the message (the [icon] stands for the warning). */
        fun setHeader(icon: android.graphics.drawable.Drawable?, title: CharSequence, text: CharSequence): Builder {
            this.title = title
            this.message = android.text.TextUtils.concat(text, "\n\n", message ?: "")
            return this
        }

        // colour of the buttons' texts, 0 for the theme's
        private var buttonsColor = 0

        fun setColor(color: Int): Builder {
            buttonsColor = color
            return this
        }

        // colour of the positive button's text, 0 for the one of all buttons
        private var positiveButtonColor = 0

        /**
         * Runs after the fields above are initialised, so values set inside the configuration
         * block are kept and not reset to their defaults.
         */
        init {
            ye?.invoke(this)
        }

        fun setPositiveButtonColor(color: Int): Builder {
            positiveButtonColor = color
            return this
        }

        fun setPositiveButton(text: CharSequence, listener: OnButtonClick): Builder =
                setButton(DialogInterface.BUTTON_POSITIVE, text, listener)

        fun setPositiveButton(@StringRes text: Int, listener: OnButtonClick): Builder =
                setPositiveButton(context.getString(text), listener)

        fun setNegativeButton(text: CharSequence, listener: OnButtonClick): Builder =
                setButton(DialogInterface.BUTTON_NEGATIVE, text, listener)

        fun setNegativeButton(@StringRes text: Int, listener: OnButtonClick): Builder =
                setNegativeButton(context.getString(text), listener)

        fun setNeutralButton(text: CharSequence, listener: OnButtonClick): Builder =
                setButton(DialogInterface.BUTTON_NEUTRAL, text, listener)

        fun setNeutralButton(@StringRes text: Int, listener: OnButtonClick): Builder =
                setNeutralButton(context.getString(text), listener)

        /**
         * Adds a button in the first free place: positive, then negative, then neutral (a dialog
         * has at most these three).
         */
        fun addButton(@StringRes text: Int, listener: OnButtonClick): Builder {
            val which = listOf(DialogInterface.BUTTON_POSITIVE, DialogInterface.BUTTON_NEGATIVE,
                    DialogInterface.BUTTON_NEUTRAL).firstOrNull { it !in buttons }
                    ?: DialogInterface.BUTTON_NEUTRAL
            return setButton(which, context.getString(text), listener)
        }

        /** Adds a check box with [text] below the content; the caller reads its state. */
        fun addCheckBox(text: CharSequence): CheckBox {
            return CheckBox(context).also {
                it.text = text
                checkBox = it
            }
        }

        /** A button showing [icon]; [listener] gets the dialog, the button and its place. */
        fun setButton(@DrawableRes icon: Int, listener: (CustomDialog?, View, Int) -> Boolean): Builder {
            setButton(DialogInterface.BUTTON_NEUTRAL, "", OnButtonClick { dialog, view, which ->
                view != null && listener(dialog, view, which)
            })
            return setButtonIcon(DialogInterface.BUTTON_NEUTRAL, icon)
        }

        fun setPositiveIcon(@DrawableRes icon: Int): Builder = setButtonIcon(DialogInterface.BUTTON_POSITIVE, icon)

        fun setNegativeIcon(@DrawableRes icon: Int): Builder = setButtonIcon(DialogInterface.BUTTON_NEGATIVE, icon)

        fun setNeutralIcon(@DrawableRes icon: Int): Builder = setButtonIcon(DialogInterface.BUTTON_NEUTRAL, icon)

        private fun setButton(which: Int, text: CharSequence, listener: OnButtonClick): Builder {
            buttons[which] = ButtonSpec(text, listener)
            return this
        }

        private fun setButtonIcon(which: Int, @DrawableRes icon: Int): Builder {
            buttons[which]?.icon = icon
            return this
        }

        /**
         * Create and build the dialog.
         */
        fun create(): CustomDialog {
            // resolve right dialog
            val theme = if (this.theme != 0) {
                this.theme
            } else if (fullscreen) {
                R.style.Theme_Dradenia_App_Dialog_Fullscreen
            } else {
                R.style.Theme_Dradenia_App_Dialog
            }

            // build dialog
            val d = CustomDialog(context, theme).apply {
                setCancelable(this@Builder.cancelable)
                // The lock is copied when create runs, so calling setUnion on the builder
                // afterwards does not reach a dialog that is already built.
                this.union = this@Builder.union
                this.backListener = this@Builder.backListener
                this.customView = this@Builder.content
                this.onCancelListener = this@Builder.onCancelListener
                setOnCancelListener(this@Builder.onCancelListener)
                this.onDismissListener = this@Builder.onDismissListener
                setOnDismissListener(this@Builder.onDismissListener)
                // With no view set, the default layout is built from the parts set above.
                val main = this@Builder.view ?: createLayout(this)
                this@Builder.params?.also {
                    setContentView(main, it)
                } ?: setContentView(main)
            }
            this@Builder.position?.let { position ->
                d.window?.setGravity(when (position) {
                    Position.TOP -> Gravity.TOP
                    Position.MIDDLE -> Gravity.CENTER
                    Position.BOTTOM -> Gravity.BOTTOM
                })
            }
            when (this@Builder.size) {
                Size.MAX_W -> d.window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                Size.MAX_WH -> d.window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
                else -> {}
            }
            // let the application set up the new dialog
            if (AppHolder.isSet()) {
                (AppHolder.application as? app.BaseApplication)?.onDialogCreated(d)
            }
            return d
        }

        /** Create the dialog, in fullscreen mode when [fullscreen] is true. */
        fun create(fullscreen: Boolean): CustomDialog {
            this.fullscreen = fullscreen
            return create()
        }

        /** Look of the buttons: PRIM_SEC, the positive button first, the others after it (the default layout's order). */
        enum class ButtonStyle { PRIM_SEC }

        /** Create the dialog as [create] with [fullscreen]; the buttons in [buttonStyle]. */
        fun create(fullscreen: Boolean, buttonStyle: ButtonStyle): CustomDialog = create(fullscreen)

        /** Create the dialog; content at [position] (the MIDDLE position is the default one). */
        fun create(position: Position): CustomDialog {
            val d = create()
            d.window?.setGravity(when (position) {
                Position.TOP -> Gravity.TOP
                Position.MIDDLE -> Gravity.CENTER
                Position.BOTTOM -> Gravity.BOTTOM
            })
            return d
        }

        /** Create the dialog with its window as wide (MAX_W) or as wide and high (MAX_WH) as the screen. */
        fun create(size: Size): CustomDialog {
            val d = create()
            when (size) {
                Size.MIDDLE -> {}
                Size.MAX_W -> d.window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                Size.MAX_WH -> d.window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
            }
            return d
        }

        fun build(): CustomDialog = create()

        fun build(fullscreen: Boolean): CustomDialog = create(fullscreen)

        fun build(position: Position): CustomDialog = create(position)

        fun build(size: Size): CustomDialog = create(size)

        /** Create and show the dialog. */
        fun show(): CustomDialog = create().also { it.show() }

        fun show(size: Size): CustomDialog = create(size).also { it.show() }

        // default layout: header (icon and title), message, content and a row of buttons
        private fun createLayout(dialog: CustomDialog): View {
            val dp = context.resources.displayMetrics.density
            val pad = (16 * dp).toInt()
            val root = LinearLayout(context).apply {
                orientation = LinearLayout.VERTICAL
                setPadding(pad, pad, pad, pad / 2)
                if (style == Style.FLAT) {
                    setPadding(0, pad, 0, 0)
                }
            }
            if (!title.isNullOrEmpty() || titleIcon != 0) {
                val header = LinearLayout(context).apply {
                    orientation = LinearLayout.HORIZONTAL
                    gravity = Gravity.CENTER_VERTICAL
                }
                if (titleIcon != 0) {
                    header.addView(ImageView(context).apply {
                        setImageResource(titleIcon)
                        setPadding(0, 0, pad / 2, 0)
                    })
                }
                header.addView(TextView(context).apply {
                    text = title
                    textSize = 20f
                    setTypeface(typeface, Typeface.BOLD)
                }, LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f))
                iconButtonListener?.let { listener ->
                    header.addView(android.widget.ImageButton(context, null,
                            android.R.attr.borderlessButtonStyle).apply {
                        setImageResource(iconButton)
                        setOnClickListener { v ->
                            if (listener.onClick(dialog, v, 0)) {
                                dialog.dismiss()
                            }
                        }
                    })
                }
                dialog.headerRow = header
                root.addView(header)
            }
            if (!message.isNullOrEmpty()) {
                root.addView(TextView(context).apply {
                    text = message
                    setPadding(0, pad / 2, 0, pad / 2)
                })
            }
            content?.let { c ->
                (c.parent as? ViewGroup)?.removeView(c)
                val holder = if (contentScrolls) {
                    FrameLayout(context).apply { addView(c) }
                } else {
                    ScrollView(context).apply { addView(c) }
                }
                root.addView(holder, LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f))
            }
            bottomView?.let { b ->
                (b.parent as? ViewGroup)?.removeView(b)
                root.addView(b)
            }
            checkBox?.let { cb ->
                (cb.parent as? ViewGroup)?.removeView(cb)
                root.addView(cb)
            }
            run {
                val bar = LinearLayout(context).apply {
                    orientation = LinearLayout.HORIZONTAL
                    gravity = Gravity.END
                }
                dialog.buttonRow = bar
                // neutral on the left, then negative and positive
                for (which in intArrayOf(DialogInterface.BUTTON_NEUTRAL,
                        DialogInterface.BUTTON_NEGATIVE, DialogInterface.BUTTON_POSITIVE)) {
                    val spec = buttons[which] ?: continue
                    val button = Button(context, null, android.R.attr.borderlessButtonStyle).apply {
                        text = spec.text
                        if (buttonsColor != 0) setTextColor(buttonsColor)
                        if (which == DialogInterface.BUTTON_POSITIVE && positiveButtonColor != 0) {
                            setTextColor(positiveButtonColor)
                        }
                        if (spec.icon != 0) {
                            setCompoundDrawablesRelativeWithIntrinsicBounds(spec.icon, 0, 0, 0)
                        }
                        setOnClickListener { v ->
                            if (spec.listener.onClick(dialog, v, which)) {
                                dialog.dismiss()
                            }
                        }
                    }
                    dialog.buttons[which] = button
                    bar.addView(button)
                }
                root.addView(bar, LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT))
            }
            return root
        }

        /** Positive button [text] with a listener that always gets the dialog and the button. */
        @JvmName("setPositiveButtonWithDialog")
        fun setPositiveButton(@StringRes text: Int, listener: OnClickListener): Builder =
                setPositiveButton(text, OnButtonClick { d, v, w -> listener.onClick(d!!, v ?: View(context), w) })

        @JvmName("setPositiveButtonTextWithDialog")
        fun setPositiveButton(text: CharSequence, listener: OnClickListener): Builder =
                setPositiveButton(text, OnButtonClick { d, v, w -> listener.onClick(d!!, v ?: View(context), w) })

        @JvmName("setNegativeButtonWithDialog")
        fun setNegativeButton(@StringRes text: Int, listener: OnClickListener): Builder =
                setNegativeButton(text, OnButtonClick { d, v, w -> listener.onClick(d!!, v ?: View(context), w) })
    }

    companion object {

        /**
         * Show a dialog built by [builder] with a list of [items] (headers can't be chosen); a
         * chosen item goes to [onClick], and the dialog closes if it returns true.
         */
        fun showList(builder: Builder, items: List<SpinnerItem>, onClick: (SpinnerItem) -> Boolean): CustomDialog {
            val context = builder.getContext()
            val list = ListView(context)
            list.adapter = object : ArrayAdapter<SpinnerItem>(context,
                    android.R.layout.simple_list_item_2, android.R.id.text1, items) {
                override fun isEnabled(position: Int): Boolean = !items[position].isHeader

                override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
                    val view = super.getView(position, convertView, parent)
                    val item = items[position]
                    view.findViewById<TextView>(android.R.id.text1).text = item.getTitle(context)
                    val subtitle = item.getSubtitle(context)
                    view.findViewById<TextView>(android.R.id.text2).apply {
                        text = subtitle
                        visibility = if (subtitle.isNullOrEmpty()) View.GONE else View.VISIBLE
                    }
                    return view
                }
            }
            builder.setView(list, true)
            val dialog = builder.create()
            list.setOnItemClickListener { _, _, position, _ ->
                if (onClick(items[position])) {
                    dialog.dismiss()
                }
            }
            dialog.show()
            return dialog
        }

        /** Button action that only closes the dialog. */
        @JvmField
        val DISMISS = OnButtonClick { _, _, _ -> true }

        @JvmField
        val DISMISS_LISTENER = DISMISS

        @JvmField
        val CLOSE = DISMISS

        @JvmField
        val CLOSE_LISTENER = DISMISS

        @JvmField
        val CLOSE_ACTION = DISMISS

        @JvmField
        val NO_ACTION = DISMISS

        @JvmField
        val closeListener = DISMISS

        @JvmField
        val dismissListener = DISMISS

        /** Button action that only closes the dialog (the export dialogs' name). */
        @JvmField
        val CLICK_CANCEL: ButtonAction = object : ButtonAction {
            override fun onClick(dialog: CustomDialog?, view: View?, which: Int): Boolean = true
        }
    }

    /**
     * Listener of a dialog button that always gets the dialog and the pressed button (the form
     * the export dialogs use); true closes the dialog.
     */
    interface OnClickListener {
        fun onClick(dialog: CustomDialog, view: View, which: Int): Boolean
    }

    /** A fixed button action (as [CLICK_CANCEL]); not made from a lambda. */
    interface ButtonAction : OnButtonClick
}
