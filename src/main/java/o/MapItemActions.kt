package o

import android.app.Activity
import android.content.Intent
import android.view.View
import com.dradenia.locus.core.R
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * Class that represents one map item and all actions that can be done with this
 * item.
 */
class MapItemActions(host: MapItemHost) : MapItemBase<MapCreator>(host)
{

    // pop up menu ID's
    private val DOWNLOAD_ID = 1L
    private val SHOP_ID = 2L
    private val SET_VALIDITY_ID = 3L
    private val CLEAR_CACHE_ID = 4L
    private val HIDE_ID = 5L
    private val PREPAID_ID = 6L
    private val CANCEL_SUBSCRIPTION_ID = 7L

    // details ID
    private var detailsId: Long = 0

    // request code for setting of cache validity
    private val REQUEST_SUBSCRIPTION = 1001
    private var lastMapId: Int = 0

    /**
     * Open selected map.
     */
    override fun openMap(map: MapCreator) {
        // check if map can be opened (is not locked)
        if (map.isLocked) {
            Toaster.show(R.string.online_provider_locked)
            return
        }
        // check if we should try to download map
        if (!map.isLoaded) {
            MapErrors.dialogs.show(activity, map.id, 1)
            return
        }

        // check if we are in pick mode
        if (isPickMode) {
            // In pick mode the chosen map is returned to the caller and never opened here.
            activity.setResult(Activity.RESULT_OK, MapResults.createResultIntent(map))
            activity.finish()
            return
        }

        // test if map can be opened
        if (AppContext3.mapStore.mapList.openWithPrompt(activity, map)) {
            return
        }

        // show prompt to open this map
        MapController.show(activity as BaseActivity, map.id) { composite, mapItem ->
            if (composite.isSuccessful) {
                // try to load this map
                MapController.loadMap(activity as BaseActivity, mapItem!!,
                        AppContext3.measureState, true, MapController.Mode.NORMAL,
                        { status: Boolean -> if (status) activity.finish() })

            } else {
                // fetch composite error
                MapController.fetch(composite, map)
            }
        }

    }

    /**
     * Show pop up with all information that shop is able to handle.
     * @param anchorView on which pop up will be shown
     */
    override fun bindActions(anchorView: View, map: MapCreator, callback: MapItemBase.Callback) {
        // create pop up
        val popUp = PopupMenuBuilder(activity, anchorView)

        // add items
        popUp.addItem(detailsId, R.string.details, R.drawable.ic_info_outline)
        // In pick mode the items stay visible but disabled. Details and shop remain usable.
        popUp.addItem(DOWNLOAD_ID, R.string.download, R.drawable.ic_map_download).setEnabled(!isPickMode)
        if (map.isOnline && MapStoreHelper.isShop(map)) {
            popUp.addItem(SHOP_ID, R.string.locus_shop, R.drawable.ic_store)
        }
        // Cache validity and clearing are offered only for providers that have tiles and a
        // subscription.
        if (map.provider.tileCount > 0 && map.provider.hasSubscription) {
            popUp.addItem(SET_VALIDITY_ID, Strings.get(R.string.set) + " '" + Strings.get(R.string.cache_timeout) + "'", R.drawable.ic_set_valid_for).setEnabled(!isPickMode)
            popUp.addItem(CLEAR_CACHE_ID, R.string.clear_cache, R.drawable.ic_delete).setEnabled(!isPickMode)
        }
        popUp.addItem(HIDE_ID, R.string.hide, R.drawable.ic_hide).setEnabled(!isPickMode)
        if (map.id == 64) {
            popUp.addItem(PREPAID_ID, R.string.prepaid, R.drawable.ic_warning).setEnabled(!isPickMode)
            // The cancel item appears only when a non-empty value is stored. A missing key reads
            // as an empty string.
            if (Settings.prefs().getString("KEY_S_OSM_WANDERREITKARTE_SUBSCRIPTION", "").length > 0) {
                popUp.addItem(CANCEL_SUBSCRIPTION_ID, R.string.cancel_subscription, R.drawable.ic_warning).setEnabled(!isPickMode)
            }
        }

        // set on click listener
        popUp.setOnItemClick { menuItem ->
            // check action
            val id = menuItem.id
            // detailsId stays 0 and must differ from the menu IDs 1 to 7, because the first
            // matching branch wins.
            if (id == detailsId) {
                // open details
                MapErrors.dialogs.show(activity, map.id, 0)
            } else if (id == DOWNLOAD_ID) {
                // show map
                showMap(map)
            } else if (id == SHOP_ID) {
                // show details of map source
                if (map.provider.hasRemoteSource) {
                    // Source lookup order is provider remote source, then tiles remote source,
                    // then local tiles, then map.info. map.info must be non-null in the last case
                    // or this throws.
                    MapDetails.show(activity, SourceInfo.create(map.provider.sources[0]))
                } else if (map.tiles.hasRemoteSource) {
                    MapDetails.show(activity, SourceInfo.create(map.tiles.sources[0]))
                } else if (map.tiles.isLocal) {
                    MapDetails.show(activity, SourceInfo.create(map.tiles.localInfo))
                } else {
                    MapDetails.show(activity, map.info!!)
                }
            } else if (id == SET_VALIDITY_ID) {
                val minZoom = map.provider.minZoom
                var defVal = ""
                // The dialog's default is left empty when min and max zoom are equal. Otherwise it
                // is the min zoom as text, e.g. "5" for a 5–18 range.
                if (minZoom != map.provider.maxZoom) {
                    defVal = minZoom.toString()
                }
                // Only one pending request is tracked. The result handler looks the map up by this
                // id, so a second launch before the result arrives overwrites it.
                lastMapId = map.id
                // try to open dialog
                SubscriptionActivity.LAUNCHER.launch(activity, SubscriptionActivity.Params(REQUEST_SUBSCRIPTION).apply {
                    setIcon(R.drawable.ic_hide)
                    setUrl(menuItem.tag.toString())
                    setPrice(defVal)
                    setDescription(Strings.get(R.string.set_validity_of_map_tiles))
                    setType(2)
                })
            } else if (id == CLEAR_CACHE_ID) {
                // ask if map cache should be deleted
                ConfirmDialog(activity, ConfirmDialog.Type.QUESTION)
                        .setTitle(R.string.clear_online_map_cache)
                        .addButton(R.string.clear) { _, _, _ ->
                            // delete tiles
                            MapStoreHelper.clearCache(map, activity)
                            true
                        }
                        .show()
            } else if (id == HIDE_ID) {
                // hide from shop view
                map.isVisible = false

                // Notifies the caller after the visibility flag has changed.
                callback.onCompleted()
            } else if (id == PREPAID_ID) {
                val intent = Intent(activity, SubscriptionActivity::class.java)
                activity.startActivityForResult(intent, 64)
            } else if (id == CANCEL_SUBSCRIPTION_ID) {
                ConfirmDialog(activity, ConfirmDialog.Type.DELETE)
                        .setTitle(Settings.prefs().getString("KEY_S_OSM_WANDERREITKARTE_SUBSCRIPTION", ""))
                        .setPositiveButton { _, _, _ ->
                            Settings.prefs().setString("KEY_S_OSM_WANDERREITKARTE_SUBSCRIPTION", "")
                            activity.finish()
                            // The activity is finished first and the exit dialog is posted 1000 ms
                            // later through its handler. The dialog is shown on
                            // AppContext3.mainActivity, not on this activity.
                            activity.handler.postDelayed(Runnable { showExitDialog() }, 1000)
                            true
                        }.show()
            }

            // Returns true for every item id, including ones no branch matches.
            true
        }

        // show pop up
        popUp.show()
    }

    //////////////////////////////////////////
    ///////// EVENT BUS RELATED //////////////
    //////////////////////////////////////////

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(ev: ActionEvents.Token) {
        // event for showing/downloading item
        when (ev.type) {

            // Event types other than 1 and 2 are ignored.
            1 -> openMap(ev.map)

            2 -> showMap(ev.map)
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(compat: EventBusEvents.ActivityResultEvent) {
        // check if it's our request code
        if (compat.requestCode == 64) {
            if (compat.resultCode == Activity.RESULT_OK) {
                val data = compat.data
                // A missing intent or extra becomes an empty string and is reported as an error.
                // Only a non-empty value is stored.
                val subscription = data?.getStringExtra("text") ?: ""

                if (subscription.length > 0) {
                    Settings.prefs().setString("KEY_S_OSM_WANDERREITKARTE_SUBSCRIPTION", subscription)
                    Toaster.dismiss()
                    activity.finish()
                    activity.handler.postDelayed(Runnable { showExitDialog() }, 1000)
                } else {
                    Toaster.showError(R.string.unexpected_problem)
                }
            }
        } else if (compat.requestCode == REQUEST_SUBSCRIPTION) {

            // check result
            if (compat.resultCode == Activity.RESULT_OK) {
                // read and update validInterval value
                val data = compat.data
                val interval = data?.getStringExtra("text") ?: ""

                // The map may no longer be found by the time the result arrives. That case gets
                // the same invalid-value toast as an empty interval.
                val mi = ItemBinder.find(lastMapId)

                // set new value
                if (interval.length > 0 && mi != null) {
                    val validInterval = IntParser.parse(interval)
                    // If validation fails, the toast shows the provider's max zoom as the allowed
                    // maximum.
                    if (mi.provider.validate(validInterval, false)) {
                        // valid string format
                        val value = OnlineMapValidity.formatter.format(mi.provider.minZoom)
                        val text = Strings.format(R.string.cache_timeout_set_X, value)
                        Toaster.show(text)
                    } else {
                        // invalid string
                        val text = Strings.format(R.string.max_value_is_X, mi.provider.maxZoom)
                        Toaster.showWithDuration(Strings.get(R.string.invalid_value) + "\n\n" + text,
                                Toaster.Duration.LONG)
                    }
                } else {
                    // invalid interval string
                    Toaster.show(R.string.invalid_value)
                }
            }
        }
    }

    private fun showExitDialog() {
        ExitDialogFragment.show(AppContext3.mainActivity, 4)
    }

    //////////////////////////////////////////
    /////// INTERNAL HELPER METHODS //////////
    //////////////////////////////////////////

    /**
     * Check if this map is available in local storage. If yes show it, or if
     * not, try to download if from server.
     */
    private fun showMap(map: MapCreator) {
        // check if map can be opened (is not locked)
        if (map.isLocked) {
            Toaster.show(R.string.online_provider_locked)
            return
        }
        // check if we should try to download map
        if (!map.isLoaded) {
            MapErrors.dialogs.show(activity, map.id, 2)
            return
        }

        // map exists locally, so try to show this map
        MapLoader.openMap(activity, map.id)
    }
}
