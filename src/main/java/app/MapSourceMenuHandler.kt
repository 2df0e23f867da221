/*
 * Handles plain clicks and popup-menu actions for map source entries in a list fragment. A plain
 * click and the center and layers actions all go through selectMap. In pick mode, selectMap
 * returns the source to the calling activity; otherwise it asks MapController to switch maps and
 * then returns home. Setting a center takes two steps: requestPermission stores the entry in
 * pendingMapSource and opens a location picker, then onEvent reads the picked location from an
 * activity-result event, writes it into the map file and reselects the map.
 */
package app

import o.AppContext
import o.ActionPopup as Attribute
import o.ActivityBase
import o.AppActivity
import o.AppLauncher
import o.BaseMapFragment as ItemListFragment
import o.EventBusEvents
import o.LocationPicker
import o.LocationPickerLauncher
import o.MapContent
import o.MapController
import o.MapEvents
import o.MapManager
import o.MapProviderRegistry
import o.MapSourceInfo
import app.MapIntents as SourcePickerScreen
import com.dradenia.locus.features.mapManager.details.LocalMapDetailsDialog
import org.greenrobot.eventbus.EventBus

import android.app.Activity
import android.view.View
import com.dradenia.locus.core.R
import java.io.File
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * Menu handler for map sources.
 */
class MapSourceMenuHandler(
	fragment: ItemListFragment
) : ItemMenuHandler<MapSourceInfo>(fragment) {
	
	/**
	 * Current map source info.
	 */
	private var pendingMapSource: MapSourceInfo? = null
	
	/**
	 * IDs of menu items.
	 */
	private var detailsId: Long = 0
	/**
	 * Each menu item has its own id, starting from detailsId at 0, so the click listener can tell
	 * which item was chosen by comparing ids.
	 */
	private val centerMapId: Long = 1
	private val setCenterId: Long = 2
	private val layersId: Long = 3
	private val reinitializeId: Long = 4
	private val backupId: Long = 5
	private val deleteId: Long = 6
	
	override fun onItemClick(
		entry: MapSourceInfo
	) {
		// try to change map
		selectMap(
			mapSource = entry,
			mode = MapController.SetMapMode.NORMAL,
			openLayers = false
		)
	}
	
	override fun showMenu(
		anchorView: View,
		entry: MapSourceInfo,
		callback: ItemMenuHandler.Callback
	) {
		// create menu
		val attribute = Attribute(
			context = activity(),
			anchorView = anchorView
		)
		
		// details
		attribute.addItem(
			id = detailsId,
			titleResId = R.string.details,
			icResId = R.drawable.ic_info
		)
		
		// center map
		if (MapSourceRestrictions.isLocked(entry)) {
			// In pick mode this item is still added but disabled; every item except details
			// follows the same rule.
			attribute.addItem(
				id = centerMapId,
				titleResId = R.string.center_map,
				icResId = R.drawable.ic_center_to
			).isEnabled = !isPickMode()
		}
		
		// set map center
		attribute.addItem(
			id = setCenterId,
			titleResId = R.string.set_center,
			icResId = R.drawable.ic_set_center
		).isEnabled = !isPickMode()
		
		// get proper provider
		if (entry.mapType == 100206) {
			// The layers and reinitialize items appear only when a provider is registered for the
			// entry's providerId; with a null provider the let block is skipped.
			val provider = MapProviderRegistry
				.getProvider(entry.providerId)
			provider?.let {
				// map layers
				if (it.supportsLayers()) {
					attribute.addItem(
						id = layersId,
						titleResId = R.string.map_layers,
						icResId = R.drawable.ic_layers
					).isEnabled = !isPickMode()
				}
				
				// reinit provider
				val isEnabled = it.isAvailable()
				// Reinitialize is enabled only when the provider reports itself available and the
				// screen is not in pick mode.
				attribute.addItem(
					id = reinitializeId,
					titleResId = R.string.reinitialize_map,
					icResId = R.drawable.ic_reinitialize_map
				).isEnabled = isEnabled && !isPickMode()
			}
		}
		
		// backup map
		attribute.addItem(
			id = backupId,
			titleResId = R.string.backup,
			icResId = R.drawable.ic_backup_store
		).isEnabled = !isPickMode()
		
		// delete source
		attribute.addItem(
			id = deleteId,
			titleResId = R.string.delete,
			icResId = R.drawable.ic_delete
		).isEnabled = !isPickMode()
		
		// set listener
		attribute.setOnItemClickListener { event ->
			val id = event.id
			// The ids are compared in order, and an id that matches no branch does nothing.
			if (id == detailsId) {
				LocalMapDetailsDialog.showDialog(activity() as ActivityBase, entry.path())
			} else if (id == centerMapId) {
				selectMap(entry, MapController.SetMapMode.SILENT_CENTER, false)
			} else if (id == setCenterId) {
				requestPermission(entry)
			} else if (id == layersId) {
				selectMap(entry, MapController.SetMapMode.NORMAL, true)
			} else if (id == reinitializeId) {
				MapController.showReinit(
					context = activity(),
					mapName = entry.path()
				)
			} else if (id == backupId) {
				MapController.backup(
					context = activity(),
					mapSource = entry
				)
			} else if (id == deleteId) {
				// The list refresh is passed in as onDeleted, so callback.onChanged is invoked
				// from MapController rather than here.
				MapController.deleteMapFile(
					activity = activity() as AppActivity,
					message = entry.title,
					file = File(entry.path()),
					onDeleted = { callback.onChanged() }
				)
			}
			true
		}
		
		// show menu
		attribute.show()
	}
	
	/**
	 * Internal method that tries to change map source.
	 */
	private fun selectMap(
		mapSource: MapSourceInfo,
		mode: MapController.SetMapMode,
		openLayers: Boolean
	) {
		// check if pick mode
		if (isPickMode()) {
			// prepare result
			val intent = SourcePickerScreen.sourceInfoIntent(mapSource)
			
			// finish with return
			activity().run {
				// In pick mode the chosen source is sent back as the activity result, and no map
				// change happens.
				setResult(Activity.RESULT_OK, intent)
				finish()
			}
			return
		}
		
		// check if source is denied
		if (MapSourceRestrictions.isDenied(mapSource)) {
			// A denied source ends here, with no feedback from this method.
			return
		}
		
		// change map
		MapController.setMapFromPath(
			state = MapContent.current(),
			path = mapSource.path(),
			mode = mode,
			callback = object : MapController.SetMapCallback {
				
				// Only VALID leads home, and 10060 is passed along only when layers were
				// requested. INVALID_NOTIFY posts MapsChanged so subscribers reload, and any other
				// result is ignored.
				override fun onResult(result: MapController.SetMapResult) {
					if (result == MapController.SetMapResult.VALID) {
						if (openLayers) {
							AppLauncher.callHome(
								curActivity = activity(),
								actionAfterStart = 10060L
							)
						} else {
							AppLauncher.callHome(activity())
						}
					} else if (result == MapController.SetMapResult.INVALID_NOTIFY) {
						// asynchronously update data
						EventBus.getDefault().post(MapEvents.MapsChanged())
					}
				}
			}
		)
	}
	
	/**
	 * Try to request permission to set map center.
	 */
	private fun requestPermission(mapSource: MapSourceInfo) {
		// save map source info for further access
		pendingMapSource = mapSource
		
		// build request (20240 is the request code checked in onEvent)
		val request = LocationPicker.Request(20240)
		request.title = activity().getString(R.string.set_center)
		request.sources = intArrayOf(10107)
		LocationPickerLauncher
			.start(activity() as Activity, request)
	}
	
	/*
	 * OTHER LISTENERS
	 */
	
	/**
	 * Listener for request results.
	 */
	@Subscribe(threadMode = ThreadMode.MAIN)
	fun onEvent(event: EventBusEvents.ActivityResultEvent) {
		// Every activity result posted on the bus reaches this method, so any event without this
		// request code, an OK result and intent data is dropped.
		if (event.requestCode != 20240
			|| event.resultCode != Activity.RESULT_OK
			|| event.data == null) {
			return
		}
		
		// parse intent data
		val profile = LocationPickerLauncher.getResult(event.resultCode, event.data)
		// Reads the entry saved by the most recent requestPermission call; if there is no saved
		// entry or no parsed location, nothing changes.
		val mapSource = pendingMapSource
		if (profile != null && mapSource != null) {
			// open file of current map
			val manager = MapManager
			// If the map file cannot be loaded, the method stops before the center is written or
			// any event is posted. Otherwise, the center is stored and MapsChanged is posted
			// before the map is reselected with SILENT_CENTER.
			val mapFile = manager.loadMap(File(mapSource.path())) ?: return
			
			// change profile
			mapFile.setCenter(profile.location())
			
			// notify change
			EventBus.getDefault().post(MapEvents.MapsChanged())
			
			// set map
			selectMap(mapSource, MapController.SetMapMode.SILENT_CENTER, false)
		}
	}
}
