package app

import o.AppContext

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
			mode = MapController.Mode.NORMAL,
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
		if (AppContext.mapSources().restrictions().isLocked(entry)) {
			attribute.addItem(
				id = centerMapId,
				titleResId = R.string.center_map,
				icResId = R.drawable.ic_center_to
			).setEnabled(!isPickMode())
		}
		
		// set map center
		attribute.addItem(
			id = setCenterId,
			titleResId = R.string.set_center,
			icResId = R.drawable.ic_set_center
		).setEnabled(!isPickMode())
		
		// get proper provider
		if (entry.typeId() == 100206) {
			val provider = MapProviderRegistry
				.getProvider(entry.providerKey())
			// With no provider registered under this key, neither the layers item nor the
			// reinitialize item is added.
			provider?.let {
				// map layers
				if (it.supportsLayers()) {
					attribute.addItem(
						id = layersId,
						titleResId = R.string.map_layers,
						icResId = R.drawable.ic_layers
					).setEnabled(!isPickMode())
				}
				
				// reinit provider
				val isEnabled = it.isEnabled()
				// Always added for a found provider, but disabled while the provider is not
				// enabled or in pick mode.
				attribute.addItem(
					id = reinitializeId,
					titleResId = R.string.reinitialize_map,
					icResId = R.drawable.ic_reinitialize_map
				).setEnabled(isEnabled && !isPickMode())
			}
		}
		
		// backup map
		attribute.addItem(
			id = backupId,
			title = Res.getString(R.string.backup),
			icResId = R.drawable.ic_backup_store
		).setEnabled(!isPickMode())
		
		// delete source
		attribute.addItem(
			id = deleteId,
			titleResId = R.string.delete,
			icResId = R.drawable.ic_delete
		).setEnabled(!isPickMode())
		
		// set listener
		attribute.setOnClick { event ->
			val id = event.itemId()
			if (id == detailsId) {
				UtilsGui.showMetaDetails(activity(), entry.path())
			} else if (id == centerMapId) {
				selectMap(entry, MapController.Mode.SILENT_CENTER, false)
			} else if (id == setCenterId) {
				requestPermission(entry)
			} else if (id == layersId) {
				selectMap(entry, MapController.Mode.NORMAL, true)
			} else if (id == reinitializeId) {
				MapController.instance.showReinit(
					context = activity(),
					mapName = entry.path()
				)
			} else if (id == backupId) {
				MapController.instance.backup(
					context = activity(),
					mapSource = entry
				)
			} else if (id == deleteId) {
				// callback.onChanged is handed over as the action, so when the list hears of the
				// change is up to delete.
				MapController.instance.delete(
					context = activity(),
					mapName = entry.title(),
					mapFile = File(entry.path()),
					action = { callback.onChanged() }
				)
			}
			// Every click reports true, even for an id that matched no item.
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
		mode: MapController.Mode,
		openLayers: Boolean
	) {
		// check if pick mode
		if (isPickMode()) {
			// prepare result
			val intent = SourcePickerScreen.resultFor(mapSource)
			
			// finish with return
			activity().run {
				// In pick mode the chosen source goes back to the caller as the result and the
				// screen closes, before the restriction check and without changing the map.
				setResult(Activity.RESULT_OK, intent)
				finish()
			}
			return
		}
		
		// check if source is denied
		if (AppContext.mapSources().restrictions().isDenied(mapSource)) {
			// A denied source is dropped without any feedback.
			return
		}
		
		// change map
		MapController.instance.setMap(
			app = AppContext.app(),
			destPath = mapSource.path(),
			mode = mode,
			callback = object : MapController.Callback {
				
				override fun onResult(result: MapController.Result) {
					// Only VALID leads on to the layers screen or the map; results other than
					// VALID and INVALID_NOTIFY do nothing.
					if (result == MapController.Result.VALID) {
						if (openLayers) {
							AppLauncher.launch(
								context = activity(),
								screenId = 10060L
							)
						} else {
							AppLauncher.showMap()
						}
					} else if (result == MapController.Result.INVALID_NOTIFY) {
						// asynchronously update data
						ElementUnionParameter.Contact.instance.notifyInvalid()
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
		val request = MediaDescription.PermissionRequest(20240)
		request.setTitle(Res.getString(R.string.set_center))
		request.setPermissions(intArrayOf(10107))
		Address
			.dispatcher
			.send(activity() as Activity, request)
	}
	
	/*
	 * OTHER LISTENERS
	 */
	
	/**
	 * Listener for request results.
	 */
	@Subscribe(threadMode = ThreadMode.MAIN)
	fun onEvent(event: CompositeInlineList.Event) {
		// Only the result of the request sent from requestPermission counts; other request codes,
		// non-OK results and results without data are ignored.
		if (event.requestCode() != 20240
			|| event.resultCode() != Activity.RESULT_OK
			|| event.data() == null) {
			return
		}
		
		// parse intent data
		val profile = Address.dispatcher.parse(event.resultCode(), event.data())
		// Read once into a local so the null check still holds below; it is the entry last chosen
		// for "set center".
		val mapSource = pendingMapSource
		if (profile != null && mapSource != null) {
			// open file of current map
			val manager = MapManager.instance
			// If the map file cannot be opened, the profile is not applied and the map is not
			// changed.
			val mapFile = manager.openFile(File(mapSource.path())) ?: return
			
			// change profile
			mapFile.setProfileId(profile.id())
			
			// notify change
			ElementUnionParameter.Contact.instance.refresh()
			
			// set map
			selectMap(mapSource, MapController.Mode.SILENT_CENTER, false)
		}
	}
}
