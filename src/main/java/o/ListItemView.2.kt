package o

import android.text.SpannableStringBuilder
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.dradenia.android.library.core.utils.exceptions.InvalidParameterException
import com.dradenia.locus.core.gis.R

/**
 * Basic UI class for list item.
 *
 * @param payload initial value for attribute list item.
 *
 * @param index index of relevant item in internal list of items.
 *
 * @param items list with all available attribute items.
 */
abstract class ListItemView(
    items: ItemList?,
    val index: Int,
    private val payload: Any?
) {

    /* CLASSES */

    /**
     * Possible visual modes in which may be attribute list item.
     */
    enum class Mode {

        /**
         * Normal mode.
         */
        NORMAL,

        /**
         * Edit mode.
         */
        EDIT
    }

    /**
     * Result from validation operation.
     */
    data class AttributeValueResult(val isValid: Boolean, val value: Any?) {

        companion object {

            /* CLASS METHODS */

            /**
             * Get invalid result.
             *
             * @return invalid result.
             */
            fun invalid(): AttributeValueResult {
                return AttributeValueResult(
                    isValid = false,
                    value = null
                )
            }

            /**
             * Get valid result.
             *
             * @param data data value of result.
             *
             * @return valid result.
             */
            fun valid(data: Any?): AttributeValueResult {
                return AttributeValueResult(
                    isValid = true,
                    value = data
                )
            }
        }
    }

    /* VARIABLES */

    // relevant item reference
    protected val item: Item? = if (items != null && index >= 0 && index < items.size()) {
        items[index]
    } else {
        null
    }

    // list item title reference
    private var titleView: TextView? = null

    /**
     * Container view for list items.
     */
    lateinit var container: ViewGroup
        /**
         * Only bind assigns this. Reading visibility before bind throws because the property is
         * lateinit.
         */
        private set

    /**
     * Settings for list item.
     */
    val settings: ItemSettings?
        get() = item?.settings

    /**
     * Attribute list item visibility.
     */
    var visibility: Int
        get() {
            return container.visibility
        }
        set(visibility) {
            container.visibility = visibility
        }

    /* METHODS */

    /**
     * Method used for creating container holder of ui element. This container will be added
     * to main hierarchy container.
     */
    protected abstract fun createContainer(inflater: LayoutInflater): ViewGroup

    /**
     * Initialize UI values.
     */
    fun bind(inflater: LayoutInflater) {
        // initialize root view
        container = createContainer(inflater).apply {
            // The tag lets the ListItemView be recovered from its container view.
            this.tag = this@ListItemView
        }

        // initialize title view
        val view = container.findViewById<View>(R.id.text_view_title)
        // The check also rejects null, which is what findViewById returns when the id is absent.
        if (view !is TextView) {
            throw InvalidParameterException("Title '$view' is missing or invalid. Has your container 'R.id.text_view_title' view?")
        }
        // Must be assigned before setTitle; otherwise setTitle silently does nothing.
        titleView = view

        // set title
        setTitle(buildTitle())

        // set default value
        setValue(payload)

        // set normal mode as default
        setMode(Mode.NORMAL)
    }

    /**
     * Create title of item. Format is DYNAMICALLY changed if item has set 'required' to 'true'.
     * Then composed title GETS additional symbol.
     */
    protected open fun buildTitle(): CharSequence {
        // Throws if item is null, so subclasses that keep this method need a valid index.
        val item = item!!
        val title = SpannableStringBuilder(item.text()).apply {
            // The suffix is added only when both flags are set. For example, "Name" becomes "Name
            // (*)" with the asterisk in the highlight color.
            if (item.settings.required && item.isRequired) {
                append(" (")
                style(
                    input = "*",
                    textColor = Palette.DEFAULT.highlightColor
                )
                append(")")
            }
        }
        return title
    }

    /**
     * Set current title for list item.
     */
    private fun setTitle(title: CharSequence) {
        titleView?.text = title
    }

    /**
     * Set new attribute value. Input value could be already parsed. If not, it's expected that
     * implementations are using assets to parse value format.
     *
     * @param value checked and parsed value. Type of value depends on current field implementation.
     */
    abstract fun setValue(value: Any?)

    /**
     * Calling of this method is used for changing current mode of list item.
     *
     * @param mode new mode of list item.
     */
    abstract fun setMode(mode: Mode)

    /**
     * Get current attribute value with information if current value is valid.
     */
    abstract fun validate(showErrorMessage: Boolean): AttributeValueResult

    companion object
}
