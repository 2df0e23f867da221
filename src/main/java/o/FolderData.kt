package o

import android.content.ContentValues
import android.database.Cursor
import com.dradenia.locus.core.R
import java.util.UUID

/**
 * One folder of points or tracks, as a row of the database's "groups" table: name, icon, the
 * group it belongs to (parent_id, -1 for none), labels mode and the style of its items.
 */
open class FolderData() {

    /**
     * The call to this() runs first, so init sees every property already set to its default.
     */
    constructor(init: (FolderData) -> Unit) : this() {
        init(this)
    }

    // Kotlin callers read and write these as properties; the accessors carry other JVM names so
    // that the getX/setX functions can stand beside them.
    @get:JvmName("id") @set:JvmName("assignId")
    var id: Long = -1L
    @get:JvmName("name") @set:JvmName("assignName")
    var name: String = ""
    private var mode: Int = 0
    @get:JvmName("icon") @set:JvmName("assignIcon")
    var icon: String = ""
    private var styleBytes: ByteArray? = null
    private var groupId: Long = -1L
    @get:JvmName("labelsMode") @set:JvmName("assignLabelsMode")
    var labelsMode: Int = defaultLabelsMode()
    private var timeCreated: Long = System.currentTimeMillis()
    private var timeUpdated: Long = timeCreated
    @get:JvmName("uuid")
    var uuid: UUID = UUID.randomUUID()
        private set

    fun getId() = id
    /** Name of the folder's icon. */
    val iconName: String get() = icon
    fun setId(id: Long) { this.id = id }
    fun getName() = name
    fun setName(name: String) { this.name = name }
    fun getMode() = mode
    fun setMode(mode: Int) { this.mode = mode }
    fun getIcon() = icon
    fun setIcon(icon: String) { this.icon = icon }
    fun getStyleBytes() = styleBytes
    fun setStyleBytes(styleBytes: ByteArray?) { this.styleBytes = styleBytes }
    fun getGroupId() = groupId
    fun setGroupId(groupId: Long) { this.groupId = groupId }
    fun getLabelsMode() = labelsMode
    fun setLabelsMode(labelsMode: Int) { this.labelsMode = labelsMode }
    fun getTimeUpdated() = timeUpdated
    fun setTimeUpdated(time: Long) { this.timeUpdated = time }
    fun getUuid() = uuid

    /** The group this folder belongs to, -1 for none. */
    var parentId: Long
        @JvmName("parentId") get() = groupId
        @JvmName("assignParentId") set(value) { groupId = value }

    /** Title shown for the folder: its name. */
    var title: String
        @JvmName("title") get() = name
        @JvmName("assignTitle") set(value) { name = value }

    /** Time of the last change. */
    var timeModified: Long
        @JvmName("timeModified") get() = timeUpdated
        @JvmName("assignTimeModified") set(value) { timeUpdated = value }

    /** Style of the folder's items as stored bytes, or null. */
    val data: ByteArray?
        @JvmName("data") get() = styleBytes

    /** Same as [toContentValues]. */
    fun toValues(): ContentValues = toContentValues()

    /**
     * Row of a folder list: name, icon and the folder itself as value. With [showCount] the
     * subtitle reads "visible / all" items of the folder in [instance].
     */
    fun toRow(instance: Instance<*>? = null, showDescription: Boolean = true,
              showCount: Boolean = false): ListRow {
        val folder = this
        return ListRow(folder.id) {
            title = folder.name
            icon = folder.icon
            value = folder
            if (showCount && instance != null) {
                val counts = instance.getFolderItemsCounts(folder.id)
                subtitle = Instance.format(counts[0], counts[1])
            }
        }
    }

    /**
     * Values of the row. The id is left out, so an insert lets AUTOINCREMENT assign it.
     */
    fun toContentValues(): ContentValues {
        return ContentValues().apply {
            put("name", name)
            put("mode", mode)
            put("icon", icon)
            put("extra_style", styleBytes)
            put("parent_id", groupId)
            put("labels_mode", labelsMode)
            put("time_created", timeCreated)
            put("time_updated", timeUpdated)
            putUuid("uuid", uuid)
        }
    }

    companion object {

        @JvmStatic
        fun defaultLabelsMode(): Int = ResourceUtils.readInt(R.integer.VALUE_LABEL_SHOW_GLOBAL)

        /**
         * Folder of the row the cursor stands at.
         */
        @JvmStatic
        fun fromCursor(c: Cursor): FolderData {
            return FolderData().apply {
                id = c.getLong("_id")
                name = c.getString("name")
                mode = c.getInt("mode")
                icon = c.getString("icon")
                styleBytes = c.getBlob("extra_style")
                groupId = c.getLong("parent_id", -1L)
                labelsMode = c.getInt("labels_mode", defaultLabelsMode())
                timeCreated = c.getLong("time_created")
                timeUpdated = c.getLong("time_updated")
                val idx = c.getColumnIndex("uuid")
                if (idx >= 0 && !c.isNull(idx)) uuid = c.getUuid(idx)
            }
        }
    }

    /** The folder as a row of the data manager's list: its ID and name. */
    fun getSpinner(): SpinnerItem = SpinnerItem(id).also { it.setName(name) }
}
