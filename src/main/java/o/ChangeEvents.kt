/*
 * Groups immutable event payloads as data classes nested in one holder, each carrying what changed
 * and, for project and item events, an enum saying how.
 */
package o

class ChangeEvents {
    data class OnLayerFileDataStateChanged(
            val layer: Layer)

    data class OnBottomMarginChanged(
            val margin: Int)

    data class OnProjectStateChanged(
            val project: Project,
            val newState: ProjectState) {

        enum class ProjectState {
            OPENED, CLOSED
        }
    }

    data class OnDbItemChanged(
            val layerId: String,
            val itemId: Long,
            val changeType: ChangeType) {

        enum class ChangeType {
            EDITED, DELETED
        }
    }
}
