package common
import o.Drawables
import o.ResourceUtils
import o.appendIcon

import android.text.SpannableStringBuilder
import android.view.View
import com.dradenia.android.library.core.R

/**
 * Class represent item displayed within list. One item normally contains one title and one value.
 */
class ListItemParams {

    /**
     * Item unique identifier.
     */
    val id: Long

    /**
     * Text displayed as item value. In case this value contains special characters, this can
     * be used ({@see valueText}), otherwise is returned directly <code>value</code>.
     */
    var value: Any = ""

    /**
     * Normal text information displayed in case item without a particular title used (or this title
     * is not needed, from whatever reason). In case special characters are used, use
     * {@see textAsText} method and if not, use directly <code>text</code> member.
     */
    var text: Any = ""

    /**
     * Main text label associated with item. It may be reset to default value by
     * {@see resetLabel} method.
     */
    var label: CharSequence = ""

    /**
     * Text displayed as item value. If does not contains special characters or direct use is
     * preferred, use <code>value</code> member directly.
     */
    val valueText: CharSequence
        get() = TextConverter.toText(value)

    /**
     * This parameters is used to check if this item is visible to user or not. Item may
     * be visible obviously only when parent container is visible.
     */
    var visible = true

    /**
     * Content of <code>text</code> member as text. If does not contains special characters or
     * direct use is preferred, use <code>text</code> member directly.
     */
    val textAsText: CharSequence
        get() = TextConverter.toText(text)

    /**
     * If item appears as boxed within some kind of list, this is position of item within whole list.
     */
    var position = -1
        private set

    /**
     * Optional extra item associated directly with this item.
     */
    var extra: Any? = null

    /**
     * Optional tag item associated directly with this item.
     */
    var tag: Any? = null

    /**
     * Generic state flag of this item.
     */
    var marked = false

    /**
     * This is generic flag, that can be used for whatever purpose, eg. to mark some action,
     * add combination of actions, etc ...
     */
    var flag = false

    /**
     * If item view provides another actions eg. is expanded, here is action executed on
     * item view.
     */
    var viewAction: ((view: View) -> Unit)? = null
        private set

    /**
     * Constructor that creates item with defined ID.
     *
     * @param id ID of item to be created
     */
    constructor(id: Long) {
        // initialize basic parameters
        this.id = id
    }

    /**
     * Default constructor for class that specify fields to be initialized.
     *
     * @param id   ID of item to be created
     * @param init post-constructor init method configuration function.
     */
    constructor(id: Long, init: (ListItemParams.() -> Unit)) : this(id) {
        // run init additional initialization
        init()
    }

    /**
     * Add additional text item to the end of current stored data. A separator is inserted
     * in case current text is not empty.
     *
     * @param value     value to be appended to text
     * @param separator text separator if needed
     */
    fun appendLabel(value: CharSequence, separator: String = ", ") {
        // create new text from actual text value
        val sb = SpannableStringBuilder()
        // The result is written to text, not label, and starts from text converted by
        // TextConverter. Spans survive only if that converted text carries them.
        sb.append(textAsText)

        // now add separator (if needed)
        if (sb.length > 0)
            // A separator is added only after existing content. Starting from "", appending "A"
            // then "B" gives "A, B", with no leading separator.
            sb.append(separator)

        // add extra value
        sb.append(value)

        // set text back to item
        text = sb
    }

    /**
     * Same as {@see appendLabel} method.
     *
     * @param value     value to be appended to text
     */
    fun append(value: CharSequence) {
        // Always uses the default ", " separator.
        appendLabel(value)
    }

    /**
     * Reset current label back to default value
     */
    fun resetLabel() {
        // Every instance gets the same shared defaultLabel object, not a per-item copy.
        label = ListItemParams.defaultLabel
    }

    /**
     * Simple method to check if this item is placeholder only.
     *
     * @return <code>true</code> if this item is placeholder
     */
    val isPlaceholder: Boolean
        get() = id == -9223372036854775807L

    /**
     * Identifier of this item.
     */
    val itemId: Long
        get() = id

    /**
     * Creates user-friendly representation of object.
     *
     * @return string value to display
     */
    override fun toString(): String {
        // Shows only the id, so items with different content can print the same.
        return "ListItemParams(id=" + id + ")"
    }

    /**
     * Standard method that return <code>true</code> if compared argument equals to the one
     * stored within this class.
     *
     * @param other argument to be compared
     * @return <code>true</code> if compared argument equals to the one stored within this class
     */
    override fun equals(other: Any?): Boolean {
        // Equality and hashing use only id, so all placeholders from create() are equal, whatever
        // their value or label.
        if (this === other) return true
        if (other !is ListItemParams) return false

        return id == other.id
    }

    /**
     * Kept consistent with equals, so items with the same id collide in hash sets and maps.
     */
    override fun hashCode(): Int {
        return id.hashCode()
    }

    companion object {
        const val SIZE = 8

        /**
         * Default label displayed for all instances of this class. Value is initialized
         * at first use.
         *
         * @return generic label
         */
        // default label
        val defaultLabel: CharSequence by lazy {
            // Built once on first access. The default lazy mode is synchronized, so every later
            // call returns that same instance.
            SpannableStringBuilder().appendIcon(
                    Drawables.get(R.drawable.ic_ok))
        }

        // USEFUL METHODS
        /**
         * Return instance of class with value directly from String resource.
         * @param resId   resource ID
         * @return item
         */
        fun fromResource(resId: Int): ListItemParams {
            // actually create item
            return ListItemParams.create(ResourceUtils.getString(resId))
        }

        /**
         * Create placeholder item that have value directly from input text.
         *
         * @param label text used as value of item
         * @return newly created item
         */
        fun create(label: CharSequence): ListItemParams {
            // This id must match the one tested by isPlaceholder, or created items will not count
            // as placeholders.
            return ListItemParams(-9223372036854775807L) {
                // The given text goes into value. The label field keeps its empty default.
                this.value = label
            }
        }
    }
}
