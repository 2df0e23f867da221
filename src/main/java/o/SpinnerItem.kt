package o

import androidx.annotation.StringRes

/**
 * One row of a spinner, menu or list: an ID, a title and optional subtitle and icon, plus any
 * object the caller attaches (the fields are in [BaseSpinnerItem]).
 *
 * @param id item ID
 * @param populateItem runs once on the new item to fill it
 */
open class SpinnerItem @JvmOverloads constructor(
    id: Long,
    populateItem: SpinnerItem.() -> Unit = {}
) : BaseSpinnerItem(id) {

    constructor(id: Int, populateItem: SpinnerItem.() -> Unit = {}) : this(id.toLong(), populateItem)

    init {
        populateItem(this)
    }

    /** The row opens to show more (an editor of its [extras]). */
    var isExpandable = false

    /** Text the expanded row edits. */
    var extras: String? = null

    /** The item's ID, as a destructuring `(id)` reads it. */
    operator fun component1(): Long = id

    /** Path of the file the item stands for, shown as its subtitle. */
    var filePath: CharSequence?
        get() = subtitle
        set(value) {
            subtitle = value
        }

    /** Host of the service the item stands for, shown as its subtitle. */
    var host: CharSequence?
        get() = subtitle
        set(value) {
            subtitle = value
        }

    /** Service provider the item stands for (its extra tag). */
    var provider: Any?
        get() = extraTag
        set(value) {
            extraTag = value
        }

    /** Object attached to the item (its extra tag). */
    fun getExtra(): Any? = extraTag

    /** The object attached to the item (its extra tag) as a [T]. */
    @Suppress("UNCHECKED_CAST")
    fun <T> value(): T? = extraTag as T?

    /** Title of the item from the string resource [resId] (as setTitle). */
    fun setLabel(@StringRes resId: Int) = setTitle(resId)

    /** Mode the item stands for, e.g. a blend mode in a list of modes (its value). */
    /** Address of a device, shown as the subtitle. */
    var address: String?
        get() = subtitle?.toString()
        set(value) {
            subtitle = value
        }

    var mode: Any?
        get() = value
        set(mode) {
            value = mode
        }

    /** Text shown beside the item's title (its title info). */
    fun setExtraText(text: CharSequence?) = setTitleInfo(text)

    /** Attach [extra] to the item (its extra tag). */
    fun setExtra(extra: Any?) {
        extraTag = extra
    }

    /** Intent the item stands for, e.g. the start of an app (its data). */
    var intent: Any?
        get() = data
        set(value) {
            data = value
        }

    /** Path the item stands for (its data). */
    var path: Any?
        get() = data
        set(value) {
            data = value
        }

    /** Small mark shown on the item's title (e.g. a text badge, see [toBadge]), null for none. */
    var badge: BadgeRenderer? = null

    /** Marks the item as the chosen one, shown with [icon]. */
    fun setSelectedIcon(icon: android.graphics.drawable.Drawable) {
        this.icon = icon
        isChecked = true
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

        @JvmStatic
        fun forResource(@StringRes resId: Int): SpinnerItem = createHeader(resId)
    }

    /** Title of the item (as [title]). */
    fun setLabel(label: String?) {
        setTitle(label)
    }

    /** Row that shows [title], with no ID of its own. */
    constructor(title: CharSequence) : this(-1L) {
        this.title = title
    }

    /** The stored record (a point, a track) the row stands for. */
    @set:JvmName("assignRecord")
    var record: Any? = null

    fun setRecord(record: Any?) {
        this.record = record
    }

    /** Item with no ID (0), filled by [populateItem]. */
    constructor(populateItem: SpinnerItem.() -> Unit) : this(0L, populateItem)

    /** Layer the item stands for (its payload). */
    var layer: Any?
        get() = payload
        set(value) {
            payload = value
        }

    /** How much of the folder this item stands for is shown on the map. */
    var visibility: WaypointDatabase.Category? = null

    /** The title's text (of its resource when set so), empty without one. */
    val titleText: CharSequence
        get() = title ?: if (titleRes != 0) ResourceHelper.getString(titleRes) else ""

    /** The subtitle's text, empty without one. */
    val subtitleText: CharSequence
        get() = subtitle ?: ""
}
