package o

import java.util.UUID

/**
 * Change events. Item events carry groupId, itemId and the full UUID, while group events carry
 * only dbId and groupId.
 */
class DbDataEvents {
    data class OnDbDataItemChanged(
            val operation: Operation,

            /** Base item database ID. */
            val dbId: Int,

            /** Unique group ID. */
            val groupId: Long,

            /** Unique item ID inside group. */
            val itemId: Long,

            /** Full UUID (uniquely identifies data item). */
            val itemUuid: UUID
    )

    data class OnDbDataGroupChanged(
            val operation: Operation,

            /** Base item database ID. */
            val dbId: Int,

            /** Unique group ID. */
            val groupId: Long
    )

    enum class Operation {
        /** Item was created. */
        CREATE,

        /** Item was updated. */
        UPDATE,

        /** Item was deleted. */
        DELETE
    }

}
