/*
 * Passes each resolved insets snapshot to a callback only when it differs from the previous one.
 */
package o

internal class DistinctInsetsListener(
        private val onChanged: (Snapshot) -> Unit
) : Flow {
    
    private var last : Snapshot? = null
    
    /**
     * Two listeners wrapping the same callback count as equal.
     */
    override fun equals(other: Any?): Boolean = this === other || (other is DistinctInsetsListener && other.onChanged == onChanged)
    
    override fun hashCode() = onChanged.hashCode()
    
    override fun collect(reference: Reference) {
        val insets = reference.resolve(VisibleInsets.read() as Resource) as Snapshot
        if (insets != last) {
            last = insets
            onChanged(insets)
        }
    }
    
}
