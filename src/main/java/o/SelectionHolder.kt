package o

/**
 * Holds the [SelectableItem]s accepted by [accepts] and reports them to a [SelectionListener]
 * depending on the current observed value.
 */
abstract class SelectionHolder<T>(private val source: ObservableValue<T>) : ValueObserver<T> {

	private val selected = mutableListOf<SelectableItem>()
	private val names = mutableListOf<String>()
	private var current: T? = null
	private var listener: SelectionListener? = null

	fun setListener(receiver: SelectionListener?) {
		// Setting the same listener again does nothing. A new listener is told the current state
		// immediately.
		if (listener != receiver) {
			listener = receiver
			dispatch(receiver, current)
		}
	}

	fun setItems(items: Iterable<SelectableItem>) {
		selected.clear()
		names.clear()

		for (item in items) {
			if (accepts(item)) {
				selected.add(item)
			}
		}

		names.addAll(selected.map { it.id })

		// observe the value only while there is something to select
		when {
			// The value is observed only while at least one item is accepted.
			selected.isEmpty() -> source.removeObserver(this)
			else -> source.addObserver(this)
		}

		// New items are reported at once against the last observed value.
		dispatch(listener, current)
	}

	fun clearSelection() {
		if (selected.isNotEmpty()) {
			selected.clear()
			names.clear()
			source.removeObserver(this)
		}
	}

	fun isSelected(itemSelector: String): Boolean {
		// Returns false until a value has been observed.
		return current?.let { it ->
			isCurrentValid(it) && names.contains(itemSelector)
		} == true
	}

	private fun dispatch(receiver: SelectionListener?, item: T?) {
		if (selected.isEmpty() || receiver == null) return
		// Before any value arrives, the items count as accepted.
		if (item == null || isCurrentValid(item)) {
			receiver.onAccepted(selected)
		} else {
			receiver.onRejected(selected)
		}
	}

	override fun onValueChanged(value: T) {
		current = value
		dispatch(listener, value)
	}

	/**
	 * Returns true if the observed [value] allows selection. If it returns false, the listener
	 * gets [SelectionListener.onRejected].
	 */
	abstract fun isCurrentValid(value: T): Boolean

	/**
	 * Returns true if [item] should be available in list of items for selection.
	 */
	abstract fun accepts(item: SelectableItem): Boolean

	interface SelectionListener {

		fun onRejected(items: List<SelectableItem>)

		fun onAccepted(items: List<SelectableItem>)
	}
}
