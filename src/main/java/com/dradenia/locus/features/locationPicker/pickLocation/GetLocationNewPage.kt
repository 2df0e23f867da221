/*
 * Shows the picker's filtered item sources as a grid in a recycler view and passes the tapped item
 * to the owning LocationPickerActivity. onAttach must run before onCreateView, because it sets the
 * activity and the params that buildFilteredItems filters with. updateList is the one refresh
 * path: it refills the shared items list, replaces the layout manager and attaches drag support.
 * It runs when the view is built and again on each ItemsChanged or Refresh event from EventBus.
 */
package com.dradenia.locus.features.locationPicker.pickLocation

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.dradenia.android.library.core.gui.FragmentEx
import com.dradenia.locus.core.R
import o.ContentBuilder
import o.DragCallback
import o.DragHelper
import o.ItemEvents
import o.ResourceUtils
import o.SpinnerItem
import o.AndroidComponentsImpl as ViewBinder
import o.ActivityProvider
import o.LocationPickerActivity
import o.LocationPicker
import o.Location as ItemRepository
import o.LocationAdapter
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class GetLocationNewPage : FragmentEx() {
	
	/**
	 * Activity owner of fragment.
	 */
	private lateinit var activity: LocationPickerActivity
	
	/**
	 * Picker parameters whose exclusion check decides which sources buildFilteredItems keeps.
	 */
	private lateinit var params: LocationPicker.Params
	
	/**
	 * Recycler view for showing items.
	 */
	private lateinit var recyclerView: RecyclerView
	
	/**
	 * List of items to show.
	 */
	private val items = ArrayList<SpinnerItem>()
	
	/**
	 * Registering here and unregistering in onDetach ties the EventBus subscription to the attach
	 * lifecycle.
	 */
	override fun onAttach(ctx: Context) {
		super.onAttach(ctx)
		// The host must be a LocationPickerActivity, otherwise this cast throws.
		activity = ctx as LocationPickerActivity
		params = activity.getPickerParams()
		EventBus.getDefault().register(this)
	}
	
	override fun onDetach() {
		super.onDetach()
		EventBus.getDefault().unregister(this)
	}
	
	override fun onCreateView(
		inflater: LayoutInflater,
		container: ViewGroup?,
		savedInstanceState: Bundle?
	): View? {
		return ContentBuilder(activity) {
			scrollType(ContentBuilder.ScrollType.RECYCLER_VIEW)
		}.build().apply {
			recyclerView = containerView as RecyclerView
			recyclerView.setPadding(
				0, ResourceUtils.dimenSize(R.dimen.component_padding_half),
				0, ResourceUtils.dimenSize(R.dimen.component_padding_half))

			// The adapter receives the same items instance that updateList later clears and
			// refills.
			recyclerView.adapter = LocationAdapter(activity, items).apply {
				listener = object : LocationAdapter.OnItemClickListener {
					override fun onItemClick(adapter: LocationAdapter, item: SpinnerItem, position: Int) {
						activity.pickItem(item)
					}
				}
			}
			
			// set data
			updateList()
		}.rootView
	}
	
	@Subscribe(threadMode = ThreadMode.MAIN)
	fun onEvent(ev: ItemEvents.ItemsChanged) {
		updateList()
	}
	
	@Subscribe(threadMode = ThreadMode.MAIN)
	fun onEvent(ev: ItemEvents.Refresh) {
		updateList()
	}
	
	private fun updateList() {
		// Refilling in place rather than replacing the list keeps the instance given to the
		// adapter, which notifyDataSetChanged below then reports as changed.
		items.clear()
		items.addAll(buildFilteredItems())
		recyclerView.layoutManager = ViewBinder.createGridLayoutManager(ActivityProvider.getContext(),
			3, items.size, 1, false)
		recyclerView.adapter?.notifyDataSetChanged()

		// allow reordering of items by drag
		DragHelper.attach(recyclerView, recyclerView.adapter as LocationAdapter,
			object : DragCallback.Listener {
				// Positions are looked up in a freshly built filtered list with the same filter
				// and order as the shown items, so a drag from 0 to 2 swaps the sources of the
				// first and third visible items.
				override fun onItemMoved(fromPosition: Int, toPosition: Int): Boolean {
					val list = buildFilteredItems()
					ItemRepository.swapSources(list[fromPosition], list[toPosition])
					return true
				}
			})
	}

	/**
	 * Filter all items and return just those which should fit of given parameters.
	 * @return list of supported items
	 */
	private fun buildFilteredItems(): List<SpinnerItem> {
		// A source is kept only if its id, as Int, is not excluded by params and the repository
		// reports it visible, so an excluded id is dropped even when visible.
		return ItemRepository.loadSources()
			.filter { !params.isExcluded(it.id.toInt()) && ItemRepository.isSourceVisible(it.id) }
			.toMutableList()
	}
}
