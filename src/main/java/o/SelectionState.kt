/*
 * Declares an observable selection contract: implementers add, remove or clear values, commit
 * changes and register commit callbacks, bind to a state snapshot, and pass each host with an
 * integer to the forEach block.
 */
package o

public interface SelectionState : Observable {
    public fun add(value: Any)
    public fun addAll(values: Set<Any>)
    public fun clear()
    public fun commit()
    public fun bind(state: StateSnapshot)
    public fun <R> fold(other: SelectionState, index: Int, block: () -> R): R
    public fun finish()
    public fun forEach(block: (Host, Int) -> Unit)
    public fun isEnabled(): Boolean
    public fun isSelected(): Boolean
    public fun onCommit(block: () -> Unit)
    public fun remove(value: Any)
    public fun removeAll(values: Set<Any>): Boolean
    public fun reset()
    public fun setPairs(pairs: List<Pair<Reference, Reference>>)
}
