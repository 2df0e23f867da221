/*
 * Builds a dialog whose buttons, labels, icon and cancelability come from a preset DialogType,
 * then shows it through CustomDialog. The init block applies the type's defaults and then runs the
 * optional constructor callback, so that callback can change them. Setters then replace the title,
 * text, content view and button actions, and show() copies this stored state into a
 * CustomDialog.Builder inside KeyboardHelper.post. Listeners of this class's OnClickListener type
 * are wrapped into CustomDialog.OnButtonClick, so the positive, negative and neutral actions each
 * sit in one field whichever setter was used. When a dont-ask key is set and AppSettings holds
 * true for it, show skips the dialog and runs the positive action directly.
 */
package app

import common.CustomDialog
import o.StringUtils
import o.AppSettings

import android.content.Context
import android.text.TextUtils
import android.view.Gravity
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import android.widget.CheckBox
import android.widget.LinearLayout
import com.dradenia.android.library.core.R
import o.KeyboardHelper
import o.ResourceUtils
import o.LogCategory
import o.LogFormatter
import o.LogLevel

/**
 * The callback runs at the end of init, after the type defaults are written, so anything it sets
 * overrides them.
 */
class DialogBuilder @JvmOverloads constructor(
    private val context: Context,
    private val type: DialogType,
    callback: ((DialogBuilder) -> Unit)? = null
) {

    /**
     * Settings key for "don't ask again". When it has text, show adds a checkbox, and once the
     * stored flag is true the dialog is skipped.
     */
    private var dontAskKey: String? = null

    private var customView: View? = null

    /**
     * Runs instead of positiveButton only when show skips the dialog because the dont-ask flag is
     * stored. It is not used when the dialog is actually shown.
     */
    private var positiveCallback: (() -> Unit)? = null
    /**
     * Drawable resource for the positive button. Zero means show adds no icon.
     */
    private var positiveIcon: Int = 0
    /**
     * Drawable resource for the negative button. Zero means show adds no icon.
     */
    private val negativeIcon: Int = 0
    private val neutralIcon: Int = 0
    /**
     * Passed to CustomDialog.Builder. INFO sets it to true and OVERWRITE leaves this default of
     * true; every other type sets it to false.
     */
    private var cancelable: Boolean = true

    private var title: CharSequence = ""

    private var text: CharSequence = ""

    /**
     * Label of the neutral button. While it is empty, show adds no neutral button even if
     * neutralButton is set.
     */
    private var secondaryText: CharSequence = ""
    /**
     * String resource of the positive label. Zero makes show fail its require check.
     */
    private var positiveTextRes: Int = 0
    /**
     * String resource of the negative label. Zero means show adds no negative button.
     */
    private var negativeTextRes: Int = 0

    /**
     * Must be non-null by the time show is called, or the require check throws.
     */
    private var positiveButton: CustomDialog.OnButtonClick? = null

    private var negativeButton: CustomDialog.OnButtonClick? = null

    private var neutralButton: CustomDialog.OnButtonClick? = null

    /**
     * Listener of a button of the dialog; it gets this builder, the button view and the button
     * index (-1 positive, -2 negative, -3 neutral). Returning true lets the dialog close.
     */
    fun interface OnClickListener {
        fun onClick(dialog: DialogBuilder, view: View, which: Int): Boolean
    }

    companion object {

        /** List dialog of [items] built by [builder] (see [CustomDialog.showList]). */
        fun showList(builder: CustomDialog.Builder, items: List<o.SpinnerItem>, listener: OnItemSelectedListener): CustomDialog =
            CustomDialog.showList(builder, items) { listener.onItemSelected(it) }
        /**
         * Content of a dialog: [icon] beside [title], [text] below them.
         */
        @JvmStatic
        fun build(context: Context, icon: android.graphics.drawable.Drawable?, title: CharSequence?,
                  text: CharSequence?): View {
            // Vertical column with a horizontal header row. The icon view is added only when icon
            // is non-null, but the title TextView is always added, even for a null title.
            val layout = android.widget.LinearLayout(context)
            layout.orientation = android.widget.LinearLayout.VERTICAL
            val header = android.widget.LinearLayout(context)
            header.orientation = android.widget.LinearLayout.HORIZONTAL
            header.gravity = android.view.Gravity.CENTER_VERTICAL
            if (icon != null) {
                header.addView(android.widget.ImageView(context).apply { setImageDrawable(icon) })
            }
            header.addView(android.widget.TextView(context).apply { this.text = title })
            layout.addView(header)
            layout.addView(android.widget.TextView(context).apply { this.text = text })
            return layout
        }

        /** Does nothing and lets the dialog close. */
        @JvmField
        val NONE = OnClickListener { _, _, _ -> true }

        /** Closes the dialog, as a cancel button does. */
        @JvmField
        val CANCEL = NONE

        /**
         * Same instance as NONE and CANCEL, so comparing any of them by identity gives true.
         */
        @JvmField
        val noOpListener = NONE

        @JvmField
        val cancelListener = NONE
    }

    /**
     * Each value selects the defaults applied in init. setItemName generates text only for CLEAR,
     * DELETE, OVERWRITE and REMOVE.
     */
    enum class DialogType {
        CLEAR,
        DELETE,
        INFO,
        OVERWRITE,
        QUESTION,
        REMOVE,
        WARNING
    }

    /**
     * CLEAR, DELETE, OVERWRITE and REMOVE give the negative button CustomDialog.DISMISS. INFO and
     * WARNING put DISMISS on the positive button and have no negative button. CLEAR, DELETE,
     * OVERWRITE, QUESTION and REMOVE leave positiveButton null, so a positive action must be set
     * before show.
     */
    init {
        when (type) {
            DialogType.CLEAR -> {
                cancelable = false
                positiveTextRes = R.string.clear
                positiveIcon = R.drawable.ic_delete
                negativeTextRes = R.string.cancel
                negativeButton = CustomDialog.DISMISS
            }
            DialogType.DELETE -> {
                cancelable = false
                positiveTextRes = R.string.delete
                positiveIcon = R.drawable.ic_delete
                negativeTextRes = R.string.cancel
                negativeButton = CustomDialog.DISMISS
            }
            DialogType.INFO -> {
                cancelable = true
                positiveTextRes = R.string.close
                positiveButton = CustomDialog.DISMISS
            }
            // cancelable is not assigned here, so OVERWRITE dialogs stay cancelable unless the
            // callback or setCancelable changes it.
            DialogType.OVERWRITE -> {
                positiveTextRes = R.string.overwrite
                positiveIcon = R.drawable.ic_delete
                negativeTextRes = R.string.cancel
                negativeButton = CustomDialog.DISMISS
            }
            DialogType.QUESTION -> {
                cancelable = false
                positiveTextRes = R.string.yes
                negativeTextRes = R.string.no
                negativeButton = CustomDialog.DISMISS
            }
            DialogType.REMOVE -> {
                cancelable = false
                positiveTextRes = R.string.remove
                positiveIcon = R.drawable.ic_delete
                negativeTextRes = R.string.cancel
                negativeButton = CustomDialog.DISMISS
            }
            DialogType.WARNING -> {
                cancelable = false
                positiveTextRes = R.string.close
                positiveButton = CustomDialog.DISMISS
            }
        }
        // Invoked last so the caller's configuration wins over the type defaults above.
        callback?.invoke(this)
    }

    fun getDontAskKey(): String? {
        return dontAskKey
    }

    fun getPositiveCallback(): (() -> Unit)? {
        return positiveCallback
    }

    fun getPositiveIcon(): Int {
        return positiveIcon
    }

    fun getNegativeIcon(): Int {
        return negativeIcon
    }

    fun getNeutralIcon(): Int {
        return neutralIcon
    }

    fun getCustomView(): View? {
        return customView
    }

    fun getTitle(): CharSequence {
        return title
    }

    fun getText(): CharSequence {
        return text
    }

    fun setText(text: CharSequence) {
        this.text = text
    }

    fun setMessage(msgResId: Int): DialogBuilder {
        // The resource is resolved now, so the stored text is a fixed string rather than a
        // resource id.
        text = ResourceUtils.get(msgResId)
        return this
    }

    fun setMessage(msg: CharSequence): DialogBuilder {
        text = msg
        return this
    }

    /**
     * Replaces the text with a type-specific question built from name. For INFO, QUESTION and
     * WARNING the text is left unchanged and only a warning is logged.
     */
    fun setItemName(name: CharSequence): DialogBuilder {
        when (type) {
            DialogType.CLEAR -> text = ResourceUtils.format(R.string.clear_X_question, name)
            DialogType.DELETE -> text = ResourceUtils.format(R.string.delete_X_question, name)
            DialogType.OVERWRITE -> text = ResourceUtils.format(R.string.overwrite_X, name)
            DialogType.REMOVE -> text = ResourceUtils.format(R.string.remove_X, name)
            else -> {
                val category = LogCategory.default
                // Logs only when the default category's minimum priority is at or below WARN.
                // Otherwise the message is never formatted.
                if (category.minPriority.priority <= LogLevel.WARN.priority) {
                    Logger4.w(
                        null,
                        LogFormatter.format(category, null),
                        "setMessageItemName($name), type $type does not support auto-generated text"
                    )
                }
            }
        }
        return this
    }

    fun setTitle(title: CharSequence): DialogBuilder {
        this.title = title
        return this
    }

    fun setTitle(titleRes: Int): DialogBuilder {
        title = ResourceUtils.get(titleRes)
        return this
    }

    fun isCancelable(): Boolean {
        return cancelable
    }

    fun setCancelable(cancelable: Boolean): DialogBuilder {
        this.cancelable = cancelable
        return this
    }

    /**
     * Wraps a listener of this builder into a listener of the dialog it shows; a button press
     * without a view passes a plain view of the context.
     */
    private fun wrap(listener: OnClickListener): CustomDialog.OnButtonClick {
        // The dialog argument is dropped, and the listener gets this builder instead. The button
        // index is passed through unchanged.
        return CustomDialog.OnButtonClick { _, view, which ->
            listener.onClick(this, view ?: View(context), which)
        }
    }

    fun setPositiveButton(textRes: Int, listener: OnClickListener): DialogBuilder {
        // Replaces both the positive label and the positive action.
        return setPositive(textRes, wrap(listener))
    }

    /** Same as [setPositiveButton]. */
    fun setButton(textRes: Int, listener: OnClickListener): DialogBuilder = setPositiveButton(textRes, listener)

    /**
     * Keeps the positive label the type set.
     */
    fun setPositiveButton(listener: OnClickListener): DialogBuilder {
        // Replaces only the action, so the label set by the type (for example Delete for DELETE)
        // stays.
        return setPositiveAction(wrap(listener))
    }

    fun setPositiveListener(listener: OnClickListener): DialogBuilder {
        return setPositiveButton(listener)
    }

    /**
     * Keeps the negative label the type set.
     */
    fun setNegativeListener(listener: OnClickListener): DialogBuilder {
        return setNegativeAction(wrap(listener))
    }

    fun setNegativeButton(textRes: Int, listener: OnClickListener): DialogBuilder {
        return setNegative(textRes, wrap(listener))
    }

    /**
     * Overwrites any action set earlier through setPositiveButton, setPositiveAction or
     * setOnConfirm.
     */
    fun setPositive(textRes: Int, callback: CustomDialog.OnButtonClick): DialogBuilder {
        positiveTextRes = textRes
        positiveButton = callback
        return this
    }

    fun setPositive(textRes: Int, listener: OnClickListener): DialogBuilder = setPositiveButton(textRes, listener)

    /** Runs [listener] when the user confirms (the positive button). */
    fun setOnConfirm(listener: CustomDialog.OnButtonClick): DialogBuilder = setPositiveAction(listener)

    fun setPositiveAction(listener: CustomDialog.OnButtonClick): DialogBuilder {
        positiveButton = listener
        return this
    }

    fun setNegativeAction(listener: CustomDialog.OnButtonClick): DialogBuilder {
        negativeButton = listener
        return this
    }

    fun setNegative(textRes: Int, callback: CustomDialog.OnButtonClick): DialogBuilder {
        negativeTextRes = textRes
        negativeButton = callback
        return this
    }

    /**
     * The neutral label is text rather than a resource id, and both a non-empty label and a
     * callback are needed for the button to appear.
     */
    fun setNeutral(text: CharSequence, callback: CustomDialog.OnButtonClick): DialogBuilder {
        secondaryText = text
        neutralButton = callback
        return this
    }

    fun setCustomView(customView: View?): DialogBuilder {
        this.customView = customView
        return this
    }

    /**
     * Builds a row with the icon followed by the text (LinearLayout defaults to horizontal) and
     * replaces any earlier custom view. Because customView is then non-null, show creates the
     * dialog at Position.MIDDLE.
     */
    fun setScannerContent(icon: Int, text: CharSequence): DialogBuilder {
        val linearLayout = LinearLayout(context)
        linearLayout.gravity = Gravity.CENTER_VERTICAL
        linearLayout.addView(ImageView(context).apply { setImageResource(icon) })
        linearLayout.addView(TextView(context).apply { this.text = text })
        customView = linearLayout
        return this
    }

    /**
     * Also replaces positiveCallback, so calling it without a callback clears one set earlier.
     */
    fun setDontAskAgain(key: String, callback: (() -> Unit)? = null): DialogBuilder {
        dontAskKey = key
        positiveCallback = callback
        return this
    }

    /**
     * Passes no callback, which clears any positiveCallback given to an earlier setDontAskAgain.
     */
    fun setDontAskKey(key: String): DialogBuilder {
        return setDontAskAgain(key)
    }

    @JvmOverloads
    fun show(callback: ((CustomDialog) -> Unit)? = null) {
        // Checked synchronously and throws IllegalArgumentException before anything is posted. For
        // example, a QUESTION dialog with no positive action set fails here.
        require(positiveTextRes != 0 && positiveButton != null) { "Positive button incorrectly set" }
        // The body runs later, and every field is read when it runs, not when show was called.
        KeyboardHelper.post {
            // user already chose not to be asked again, so run the positive action directly
            if (StringUtils.hasText(getDontAskKey())) {
                // A missing setting reads as false, so the dialog is shown until the user has
                // confirmed with the checkbox ticked.
                if (AppSettings.getInstance().get(getDontAskKey()!!, false)) {
                    // positiveCallback takes precedence. With no callback and a DISMISS positive
                    // action (INFO, WARNING), nothing runs because there is no dialog to close.
                    if (getPositiveCallback() != null) {
                        getPositiveCallback()?.invoke()
                    } else if (positiveButton != CustomDialog.DISMISS) {
                        // Passes null for the dialog and the view, and -1 as the positive index.
                        // Wrapped listeners replace the null view with a new View(context).
                        positiveButton!!.onClick(null, null, -1)
                    }
                    return@post
                }
            }

            val builder = CustomDialog.Builder(context, cancelable)
                .setTitle(getTitle())
                .setMessage(getText())
            builder.setView(getCustomView(), true)
            // The checkbox exists only when a dont-ask key is set, and it is captured by the
            // positive handler below.
            val checkBox: CheckBox? = if (StringUtils.hasText(getDontAskKey())) {
                builder.addCheckBox(ResourceUtils.get(R.string.dont_ask_again))
            } else {
                null
            }
            // The flag is stored only when the positive button is pressed with the box ticked.
            // Pressing negative or dismissing stores nothing.
            builder.setPositiveButton(positiveTextRes) { dialog, view, which ->
                if (checkBox != null && checkBox.isChecked) {
                    AppSettings.getInstance().set(getDontAskKey()!!, true)
                }
                positiveButton!!.onClick(dialog, view, which)
            }
            if (getPositiveIcon() != 0) {
                builder.setPositiveIcon(getPositiveIcon())
            }
            // Both a label and an action are required, so INFO and WARNING never get a negative
            // button unless one is set explicitly.
            if (negativeTextRes != 0 && negativeButton != null) {
                builder.setNegativeButton(negativeTextRes) { dialog, view, which ->
                    negativeButton!!.onClick(dialog, view, which)
                }
                if (getNegativeIcon() != 0) {
                    builder.setNegativeIcon(getNegativeIcon())
                }
            }
            if (!TextUtils.isEmpty(secondaryText) && neutralButton != null) {
                builder.setNeutralButton(secondaryText) { dialog, view, which ->
                    neutralButton!!.onClick(dialog, view, which)
                }
                if (getNeutralIcon() != 0) {
                    builder.setNeutralIcon(getNeutralIcon())
                }
            }
            // A custom view puts the dialog in the middle; otherwise CustomDialog's default
            // position is used.
            val dialog = if (getCustomView() != null) {
                builder.create(CustomDialog.Position.MIDDLE)
            } else {
                builder.create()
            }
            // Runs before show, so the caller can adjust the created dialog first.
            callback?.invoke(dialog)
            dialog.show()
            // Ticking the box disables the negative button (-2) and unticking enables it again, so
            // the flag can only be stored through the positive button.
            if (checkBox != null) {
                // -2 is the negative button, disabled while "don't ask again" is checked
                checkBox.setOnCheckedChangeListener { _, isChecked ->
                    dialog.buttonBar().setButtonEnabled(-2, !isChecked)
                }
                // Starts every shown dialog with the box unticked.
                checkBox.isChecked = false
            }
        }
    }

    /**
     * Set the action of the negative button (its label the type's).
     */
    fun setNegativeButton(listener: OnClickListener): DialogBuilder {
        // Goes through setNegativeListener, so the type's negative label is kept and only the
        // action changes.
        return setNegativeListener(listener)
    }

    /**
     * Show [text] beside the icon [iconRes] as the dialog's content (as [setScannerContent]).
     */
    fun setIcon(iconRes: Int, text: CharSequence): DialogBuilder = setScannerContent(iconRes, text)

    /**
     * Title and icon of a dialog that lets the user pick one of a list of items (see the
     * companion's show in the project screens).
     */
    class Builder(val context: Context, val cancelable: Boolean) {

        /** Title (string resource), 0 for none. */
        var titleRes: Int = 0
            // Set only together with iconRes through setTitle.
            private set

        /** Icon (drawable resource), 0 for none. */
        var iconRes: Int = 0
            private set

        // Sets both resources at once. Passing 0 for either means none.
        fun setTitle(titleRes: Int, iconRes: Int): Builder {
            this.titleRes = titleRes
            this.iconRes = iconRes
            return this
        }
    }

    /**
     * Item picked in a list dialog.
     */
    fun interface ItemSelection {

        /** [item] was picked; true to close the dialog. */
        fun onSelect(item: o.SpinnerItem): Boolean
    }

    /** Item picked in a list dialog ([showList]); true to close the dialog. */
    fun interface OnItemSelectedListener {
        fun onItemSelected(selectedItem: o.SpinnerItem): Boolean
    }

    /** Shows [content] as the dialog's content (same as [setCustomView]). */
    fun setBuilder(content: View): DialogBuilder = setCustomView(content)

    /** Action of the positive button (its label the type's) with a listener of the dialog itself. */
    @JvmName("setPositiveButtonWithDialog")
    fun setPositiveButton(listener: CustomDialog.OnClickListener): DialogBuilder =
        setPositiveAction(CustomDialog.OnButtonClick { d, v, w -> listener.onClick(d ?: CustomDialog.Builder(context, cancelable).create(), v ?: View(context), w) })

    /** Neutral button [text] with a listener of the dialog itself. */
    @JvmName("setNeutralButtonWithDialog")
    fun setNeutralButton(text: CharSequence, listener: CustomDialog.OnClickListener): DialogBuilder =
        setNeutral(text, CustomDialog.OnButtonClick { d, v, w -> listener.onClick(d!!, v ?: View(context), w) })

    /** Action of the negative button (its label the type's). */
    @JvmName("setNegativeButtonAction")
    fun setNegativeButton(action: CustomDialog.ButtonAction): DialogBuilder = setNegativeAction(action)
}
