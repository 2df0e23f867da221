/*
 * Describes one step of a navigation path: an id, a title, a root flag and the items that led to
 * it. Items come from the Builder DSL in create or recursively from JSON, and tag holds any object
 * a caller attaches.
 */
package o

open class PathItem(
    val id: String,
    val title: CharSequence,
    val entryHistory: List<PathItem>,
    val isRoot: Boolean
) {

    var tag: Any? = null

    override fun toString(): String {
        return "PathItem [id: $id, title: $title, entryHistory (size): ${entryHistory.size}, isRoot: $isRoot]"
    }

    companion object {

        fun create(block: Builder.() -> Unit): PathItem {
            return Builder().apply(block).build()
        }

        fun fromJson(json: JsonObject): PathItem = PathItem(
            id = json.getString("id", ""),
            title = json.getString("title", ""),
            entryHistory = arrayListOf<PathItem>().apply {
                // A missing history array leaves the list empty, and each entry is parsed by
                // fromJson in turn, so nested histories are rebuilt recursively.
                val historyArray = json.getArray("history") ?: return@apply
                for (entry in historyArray) {
                    add(fromJson(entry!! as JsonObject))
                }
            },
            isRoot = json.getBoolean("isRoot", false)
        )

        class Builder {
            var isRoot: Boolean = false
            var id: String = ""
            var title: CharSequence = ""

            private var entryHistory = arrayListOf<PathItem>()

            // The history becomes the controller's own history plus the controller itself. For
            // example, root A has an empty history, B built from A gets [A], and an item built
            // from B gets [A, B].
            fun setHistoryFrom(controller: PathItem) {
                entryHistory.clear()
                entryHistory.addAll(controller.entryHistory)
                entryHistory.add(controller)
            }

            fun build() = PathItem(
                id = id,
                title = title,
                entryHistory = entryHistory,
                isRoot = isRoot
            )
        }
    }
}
