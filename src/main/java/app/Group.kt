/*
 * Group is the in-memory form of one row of the groups table, and it can turn itself into a list
 * entry for the UI. fromCursor fills a new Group from the current cursor row, and toContentValues
 * writes the same columns back. createEvent builds a DisplayItem from the name, mode and icon.
 * createItem adds to that item the parent group's name and a formatted pair of counts, both taken
 * from an Instance. mediaItem is worked out once, on first access, from icon and the default-icon
 * preference.
 */
package app
import o.ResourceUtils

import o.DbUtils as AppContext
import o.AttributeUtil
import o.Instance
import o.PrefsRegistry
import o.SpinnerItem as DisplayItem
import o.TimeSource as TimeUtils

import android.content.ContentValues
import android.database.Cursor
import com.dradenia.locus.core.R
import java.util.UUID

class Group() {

    /**
     * The primary constructor runs first, so every field already has its default when init
     * receives this, as in Group { it.name = "x" }.
     */
    constructor(init: (Group) -> Unit) : this() {
        init(this)
    }

    /**
     * With settings true the row's _id is included so it is kept. Otherwise _id is left out, and
     * on insert SQLite assigns it through AUTOINCREMENT.
     */
    fun toContentValues(settings: Boolean = false): ContentValues {
        return ContentValues().apply {
            if (settings) put(GroupsTable.C_ID, id)
            put(GroupsTable.C_NAME, name)
            put(GroupsTable.C_MODE, mode)
            put(GroupsTable.C_ICON, icon)
            put(GroupsTable.C_EXTRA_STYLE, extraStyle)
            put(GroupsTable.C_PARENT_ID, parentId)
            put(GroupsTable.C_LABELS_MODE, labelsMode)
            put(GroupsTable.C_TIME_CREATED, timeCreated)
            put(GroupsTable.C_TIME_UPDATED, timeUpdated)
            AppContext.putUuid(this, GroupsTable.C_UUID, uuid)
        }
    }

    /**
     * Mode 1 always shows the folder icon. Any other mode uses the group's icon if validIcon
     * accepts it, else validIcon of the preferred default, which may still be null. The tag lets a
     * chosen item give back this Group.
     */
    fun createEvent(): DisplayItem {
        return DisplayItem(id) {
            setTitle(this@Group.name)
            setIcon(if (this@Group.mode == 1) {
                R.drawable.ic_folder
            } else {
                AttributeUtil.validIcon(this@Group.icon) ?: AttributeUtil.validIcon(PrefsRegistry.pointDefaultIcon.readValue())
            })
            setTag(this@Group)
        }
    }

    /**
     * Stays -1 until fromCursor copies the row's _id into it.
     */
    var id: Long = -1L
    var name: String = ""
    var mode: Int = 0
    var icon: String = ""
    var extraStyle: ByteArray? = null
    var parentId: Long = -1L
    /**
     * This is the same resource value that GroupsTable uses as the SQL DEFAULT for labels_mode.
     */
    var labelsMode: Int = defaultLabelsMode()
    var timeCreated: Long = TimeUtils.now()
    /**
     * This initializer runs after timeCreated's, so a new group starts with both times equal.
     * fromCursor overwrites both.
     */
    var timeUpdated: Long = timeCreated
    var uuid: UUID = UUID.randomUUID()


    // own icon if it is valid, otherwise the default icon
    private val mediaItem: String by lazy {
        // The lazy value is cached at first access. Changing icon or the default preference
        // afterwards does not change mediaItemName().
        if (AttributeUtil.validIcon(icon) != null) icon else PrefsRegistry.pointDefaultIcon.readValue()
    }

    fun mediaItemName(): String {
        return mediaItem
    }

    /**
     * Create the display item of this group.
     *
     * @param includeToCheck <code>true</code> = add the name of the parent group, if it is not blank
     * @param includeFreeWrapper <code>true</code> = add the formatted range of this group
     * @return display item for this group
     */
    fun createItem(instance: Instance<*>, includeToCheck: Boolean = true, includeFreeWrapper: Boolean = true): DisplayItem {
        return createEvent().also {
            if (includeToCheck) {
                // If getGroup returns null, or the parent's name is blank, no description is set.
                instance.getGroup(parentId)?.name?.also { name ->
                    if (!name.isBlank()) it.setDescription(name)
                }
            }
            if (includeFreeWrapper) {
                // The first two values from getFolderItemsCounts are passed to Instance.format,
                // and the result becomes the title info.
                val bounds = instance.getFolderItemsCounts(id)
                it.setTitleInfo(Instance.format(bounds[0], bounds[1]))
            }
        }
    }

    companion object {

        const val VERSION = 8

        /**
         * This is read from resources once, when the companion object is first initialized.
         */
        private val DEFAULT_LABELS_MODE: Int =
            ResourceUtils.readInt(R.integer.VALUE_LABEL_SHOW_GLOBAL)

        fun defaultLabelsMode(): Int {
            return DEFAULT_LABELS_MODE
        }

        /**
         * The cursor must already point at a row. The defaults set by Group() are thrown away,
         * including the fresh random uuid and the current time.
         */
        fun fromCursor(cursor: Cursor): Group {
            return Group().apply {
                id = AppContext.readLong(cursor, GroupsTable.C_ID)
                name = AppContext.readString(cursor, GroupsTable.C_NAME)
                mode = AppContext.readInt(cursor, GroupsTable.C_MODE)
                icon = AppContext.readString(cursor, GroupsTable.C_ICON)
                extraStyle = AppContext.readBytes(cursor, GroupsTable.C_EXTRA_STYLE)
                parentId = AppContext.readLong(cursor, GroupsTable.C_PARENT_ID)
                labelsMode = AppContext.readInt(cursor, GroupsTable.C_LABELS_MODE)
                timeCreated = AppContext.readLong(cursor, GroupsTable.C_TIME_CREATED)
                timeUpdated = AppContext.readLong(cursor, GroupsTable.C_TIME_UPDATED)
                uuid = AppContext.readUuid(cursor, GroupsTable.C_UUID)
            }
        }
    }
}
