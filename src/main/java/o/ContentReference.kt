/*
 * Holds the source, owner, table position, scoped entries and context values for one content
 * reference.
 */
package o

class ContentReference(
    val source: ContentSource<Any?>,
    val argument: Any?,
    val owner: ContentOwner,
    val table: ContentTable,
    val position: TablePosition,
    var entries: List<ValuePair<EntryScope, TrackedSet<Any>>>,
    val contextValues: ContextValues
)
