package o

import android.content.Context
import android.graphics.drawable.Drawable
import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import androidx.core.content.ContextCompat

/**
 * One row of a spinner, menu or list: an ID, a title and optional subtitle and icon, plus any
 * object the caller attaches. Texts and icons may be given directly or as resource IDs; resource
 * IDs are resolved when the row is shown.
 *
 * @param id item ID
 * @param populateItem runs once on the new item to fill it
 */
open class SpinnerItem @JvmOverloads constructor(
    var id: Long,
    populateItem: SpinnerItem.() -> Unit = {}
) {

    constructor(id: Int, populateItem: SpinnerItem.() -> Unit = {}) : this(id.toLong(), populateItem)

    /** Main text; when null, [titleRes] is used. */
    var title: CharSequence? = null

    /** String resource of the main text, 0 when none. */
    @StringRes
    var titleRes: Int = 0

    /** Secondary text; when null, [descriptionRes] is used. */
    var subtitle: CharSequence? = null

    /** String resource of the secondary text, 0 when none. */
    @StringRes
    var descriptionRes: Int = 0

    /** Icon: a drawable resource ID (Int), a [Drawable] or a bitmap; null for none. */
    var icon: Any? = null

    /** Object the row stands for. */
    var value: Any? = null

    /** Further objects a caller attaches to the row. */
    var data: Any? = null
    var tag: Any? = null
    var extraTag: Any? = null
    var payload: Any? = null

    /** Optional type of the row, set by callers that mix kinds of rows. */
    var typeId: Int = 0

    /** Row action run by the menus that show it. */
    var action: Runnable? = null

    var isChecked: Boolean = false
    var isEnabled: Boolean = true

    /** Header rows only group the rows below them and can't be selected. */
    var isHeader: Boolean = false

    init {
        populateItem(this)
    }

    /** The name shown for the row; the same text as [title]. */
    var name: CharSequence?
        get() = title
        set(value) {
            title = value
        }

    /** The secondary text; the same text as [subtitle]. */
    var description: CharSequence?
        get() = subtitle
        set(value) {
            subtitle = value
        }

    /** The object the row stands for; the same as [value]. */
    var entity: Any?
        get() = value
        set(value) {
            this.value = value
        }

    @get:DrawableRes
    var iconRes: Int
        get() = icon as? Int ?: 0
        set(value) {
            icon = if (value == 0) null else value
        }

    fun setTitle(@StringRes resId: Int) {
        titleRes = resId
    }

    fun setSubtitle(@StringRes resId: Int) {
        descriptionRes = resId
    }

    /** Main text, with a string resource resolved through [context]. */
    fun getTitle(context: Context): CharSequence? {
        return title ?: if (titleRes != 0) context.getString(titleRes) else null
    }

    /** Secondary text, with a string resource resolved through [context]. */
    fun getSubtitle(context: Context): CharSequence? {
        return subtitle ?: if (descriptionRes != 0) context.getString(descriptionRes) else null
    }

    /** Icon as a drawable, or null when the row has none. */
    fun getIconDrawable(context: Context): Drawable? {
        return when (val i = icon) {
            is Int -> if (i != 0) ContextCompat.getDrawable(context, i) else null
            is Drawable -> i
            is android.graphics.Bitmap -> android.graphics.drawable.BitmapDrawable(context.resources, i)
            else -> null
        }
    }

    fun hasSubtitle(): Boolean = subtitle != null || descriptionRes != 0

    fun hasIcon(): Boolean = icon != null

    override fun toString(): String {
        return "SpinnerItem [id: $id, title: ${title ?: titleRes}]"
    }

    companion object factory {

        /** Item with the given ID and nothing else set. */
        @JvmStatic
        fun create(id: Long): SpinnerItem = SpinnerItem(id)

        @JvmStatic
        fun create(id: Int): SpinnerItem = SpinnerItem(id.toLong())

        /** Plain item with the given title. */
        @JvmStatic
        fun create(title: CharSequence): SpinnerItem = SpinnerItem(0L) { this.title = title }

        @JvmStatic
        fun createSpinnerItem(id: Long): SpinnerItem = SpinnerItem(id)

        @JvmStatic
        fun createSpinnerItem(id: Int): SpinnerItem = SpinnerItem(id.toLong())

        @JvmStatic
        fun fromTitle(title: CharSequence): SpinnerItem = create(title)

        @JvmStatic
        fun title(title: CharSequence): SpinnerItem = create(title)

        @JvmStatic
        fun fromRes(@StringRes resId: Int): SpinnerItem = SpinnerItem(0L) { titleRes = resId }

        @JvmStatic
        fun fromResource(@StringRes resId: Int): SpinnerItem = fromRes(resId)

        /** Header row with the given title. */
        @JvmStatic
        fun createHeader(title: CharSequence): SpinnerItem = SpinnerItem(-1L) {
            this.title = title
            isHeader = true
            isEnabled = false
        }

        /** Header row with a string resource as title. */
        @JvmStatic
        fun createHeader(@StringRes resId: Int): SpinnerItem = SpinnerItem(-1L) {
            titleRes = resId
            isHeader = true
            isEnabled = false
        }

        @JvmStatic
        fun header(title: CharSequence): SpinnerItem = createHeader(title)

        @JvmStatic
        fun header(@StringRes resId: Int): SpinnerItem = createHeader(resId)

        @JvmStatic
        fun headerFromRes(@StringRes resId: Int): SpinnerItem = createHeader(resId)
    }
}
