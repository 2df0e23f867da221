/*
 * Holds an ordered list of sort items and the current sort selection. fromLayer seeds the items
 * with a chosen pick first. applyRequest may replace the selection and moves the requested ids to
 * the front. toSortSpec and toResult export the selection and the id order.
 */
package o

class SortController
{
	fun setItem(idx: Int, item: SortItem) {
		// Replaces an existing slot, so idx must be below the current size or ArrayList throws.
		items[idx] = item
	}
	
	fun getItem(idx: Int): SortItem {
		return items[idx]
	}
	
	fun itemsFrom(idx: Int): List<SortItem> {
		return items.drop(idx)
	}
	
	fun toSortSpec(): SortSpec {
		return SortSpec(
			attr = selection.attrId,
			direction = selection.direction
		)
	}
	
	fun toResult(): SortResult {
		return SortResult(
			ids = items.map { it.id },
			order = SortResult.Order(
				attrId = selection.attrId,
				isAscending = selection.direction == SortSpec.Direction.ASC
			)
		)
	}
	
	fun applyRequest(req: SortRequest) {
		// A blank attrId leaves the previous selection untouched.
		req.result.order.takeIf { it.attrId.isNotBlank() }?.let {
			selection = SortSelection(
				attrId = it.attrId,
				direction =
					if (it.isAscending) SortSpec.Direction.ASC
					else SortSpec.Direction.DESC
			)
		}
		val origItems = ArrayList(items)
		val newItemsIdSet = HashSet(req.result.ids)
		
		// Requested ids come first in their order, the remaining items keep their previous order
		items.clear()
		items.addAll(req.result.ids.mapNotNull {
			// Ids with no matching item are dropped, and a duplicate id repeats the first match.
			origItems.firstOrNull { item -> item.id == it }
		})
		items.addAll(origItems.filter { !newItemsIdSet.contains(it.id) })
	}
	
	private val items = ArrayList<SortItem>()
	var selection: SortSelection = SortSelection("")
	
	data class SortSelection(
		val attrId: String,
		val direction: SortSpec.Direction = SortSpec.Direction.ASC
	)
	
	companion object {
		fun fromLayer(layer: SortLayer): SortController = SortController().also {
			if (layer.items.isEmpty())
				return@also
			it.items.addAll(layer.items)
			// The scheme's pick goes first unless it is visible, otherwise the first item
			val pick = (
				layer.source.rule
					?: error("Layer's scheme should not be null in here!")
			).pick(layer.source.key)?.takeIf { !it.isVisible } ?: layer.items.first()
			// Example: items [a, b, c] with pick b become [b, a, c]; setItem overwrites slots, so
			// the size stays the same.
			it.setItem(0, pick)
			layer.items.filter { it.id != pick.id }.forEachIndexed { index, item ->
				it.setItem(index + 1, item)
			}
			it.selection = SortSelection(pick.id)
		}
	}
}
