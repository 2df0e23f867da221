package o

import java.util.UUID

/**
 * Events the item databases post on the event bus when a folder (group) or an item changes.
 */
class ChangeRecord {

    enum class Action { CREATE, UPDATE, DELETE }

    /** Folder [groupId] of database [sourceId] was created, updated or deleted. */
    data class GroupChange(val action: Action, val sourceId: Int, val groupId: Long)

    /** Item [itemId] ([uuid]) in folder [groupId] of database [sourceId] changed. */
    data class ItemChange(
        val action: Action, val sourceId: Int, val groupId: Long,
        val itemId: Long, val uuid: UUID
    )
}
