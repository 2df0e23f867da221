/*
 * Shows the details of one online map provider, either inside a custom dialog or as an inline
 * view. onAttach reads the provider and the work mode from the fragment arguments, so
 * onCreateDialog and onCreateView, which run after it, can rely on both. Both paths build the same
 * content through createView, an anonymous DetailScreen whose callbacks fill the basic info,
 * online use, offline download and description sections. The companion builds the argument
 * bundles: showForMap for the dialog form with a mode, and createForMap for the inline form
 * without one.
 */
package o

import common.CustomDialog

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.os.Bundle
import android.os.SystemClock
import android.text.SpannableStringBuilder
import android.view.Gravity
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewConfiguration
import android.view.ViewGroup
import android.widget.Button
import android.widget.ExpandableListView
import android.widget.LinearLayout
import android.widget.TableLayout
import com.dradenia.locus.core.R
import java.io.File
import app.Logger4
import org.greenrobot.eventbus.EventBus

/**
 * Details about an online map, shown as a dialog or inline.
 */
class MapDetailFragment : BaseDialogFragment() {

    /**
     * Map provider this fragment is bind to.
     */
    private lateinit var mapProvider: OnlineMapProvider

    /**
     * Work mode of the fragment, 0 by default.
     */
    private var mode: Int = 0

    /**
     * Resolves the provider and mode before any view is built. If the fragment has no arguments,
     * mapProvider stays uninitialized, so the fragment logs a warning and dismisses itself.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)

        // set data and stored arguments
        arguments?.let {
            // The id defaults to -1 when the key is absent, and the registry result is asserted
            // non-null.
            mapProvider = MapProviderRegistry[it.getInt("mapId", -1)]!!
            // Keeps the current mode, 0, when the bundle has no "action" entry, which is the case
            // for fragments built by createForMap.
            mode = it.getInt("action", mode)
        }

        // check MapProvider
        if (!::mapProvider.isInitialized) {
            // The warning is written only when the default log category's minimum priority is at
            // or below WARN.
            val settings = LogCategory.default
            if (settings.minPriority.priority <= LogLevel.WARN.priority) {
                Logger4.w(null, LogFormatter.format(settings, null), "onAttach($context), map not initialized")
            }
            dismiss()
        }
    }

    /**
     * In inline style, the content comes from onCreateView. The plain Dialog returned here only
     * satisfies the framework's contract.
     */
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // inline style has no dialog
        if (displayStyle == BaseDialogFragment.DisplayStyle.INLINE) {
            return Dialog(requireActivity())
        }

        // construct dialog
        val dialog = CustomDialog.GroupHolder(requireContext(), true)
        dialog.setTitle(StringResources[R.string.online_maps])
        // The dialog form builds its content here, because onCreateView returns null in this
        // style.
        dialog.setView(createView())

        // add buttons
        if (mode == 1 || mode == 2) {
            // On confirm, the provider first reports a settings change, and then an
            // ActionEvents.Token carrying the provider and the mode is posted on the default
            // EventBus for subscribers.
            dialog.setPositiveButton(R.string.confirm) { _, _, _ ->
                mapProvider.notifyMapSettingsChanged(true)
                EventBus.getDefault().post(ActionEvents.Token(mapProvider, mode))
                true
            }
            dialog.setNegativeButton(R.string.cancel) { _, _, _ -> true }
        }

        return dialog.create(true)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
            savedInstanceState: Bundle?): View? {
        // Returns null in dialog style so that the view set on the dialog is the only one shown.
        return if (displayStyle == BaseDialogFragment.DisplayStyle.INLINE) createView() else null
    }

    /**
     * Create and return proper map detail view.
     */
    private fun createView(): View {
        // Builds the detail screen by overriding its section callbacks. Each callback reads
        // mapProvider from the enclosing fragment, so onAttach must have set it.
        return object : DetailScreen() {

            /**
             * Binds the side panel to the provider and shows one of its image tiles.
             */
            override fun onBind(detailScreenRow: DetailRow, screenSide: BigImagePanel) {
                (detailScreenRow as View).setupView()
                screenSide.setMapProvider(mapProvider)
                screenSide.setImage(LabelFormatter.getImageTile(mapProvider, true))
            }

            override fun createLayout(): View? {
                // Mode 0 shows no header. Modes 1 and 2 get a warning row about online map
                // limitations above the details.
                if (mode == 0) {
                    return null
                }
                return LinearLayout(this@MapDetailFragment.activity).apply {
                    ScannerBuilder.addInto(this, "") {
                        setTextSec(StringResources[R.string.online_map_limitations])
                        setIcon(R.drawable.ic_warning)
                    }
                }
            }

            /**
             * Fills the basic section with an optional map ID row, followed by zoom range,
             * countries and usage rows, in that order.
             */
            override fun fillBasicInfo(detailScreenRow: DetailRow, layoutInfo: TableLayout) {
                detailScreenRow.setText(StringResources[R.string.basic_info])

                // map ID, only if the flag resolved by reflection is set
                val zoomControlsTimeout = ViewConfiguration.getZoomControlsTimeout()
                // Looks up a class through ClassLookup.find with arguments computed from platform
                // calls, then reads a static field from it. The next two steps call methods in a
                // chain on that value to obtain the flag that controls the map ID row.
                val config = (ClassLookup.find(zoomControlsTimeout.compareTo(0L) + 13,
                        (ViewConfiguration.getEdgeSlop() shr 16).toChar(),
                        36 - SystemClock.elapsedRealtime().compareTo(0L)) as Class<*>)
                        .getField("MediaBrowserCompat\$CustomActionResultReceiver").get(null)
                val settings = try {
                    (ClassLookup.find(14 - KeyEvent.normalizeMetaState(0),
                            (ExpandableListView.getPackedPositionChild(0L) + 1).toChar(),
                            (ViewConfiguration.getJumpTapTimeout() shr 16) + 35) as Class<*>)
                            .getMethod("RemoteActionCompatParcelizer").invoke(config)
                } catch (e: Throwable) {
                    // Reflection wraps exceptions thrown inside the invoked method, so the cause
                    // is rethrown to surface the original error.
                    throw e.cause ?: e
                }
                val showMapId = try {
                    (ClassLookup.find(12 - Color.alpha(0),
                            (53181 - View.MeasureSpec.getMode(0)).toChar(),
                            9 - Gravity.getAbsoluteGravity(0, 0)) as Class<*>)
                            .getMethod("MediaBrowserCompat\$CustomActionResultReceiver").invoke(settings) as Boolean
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
                // The map ID row shows the provider's internal id.
                if (showMapId) {
                    addRow(requireContext(), layoutInfo, "Map ID", mapProvider.id.toString())
                }

                // zoom levels
                addRow(requireContext(), layoutInfo, StringResources[R.string.zooms], "${mapProvider.zoomMin - ZOOM_OFFSET} - ${mapProvider.zoomMax - ZOOM_OFFSET}")

                // countries
                val countries = MapTypes.formatCountries(mapProvider.countries, true)
                // Countries are formatted by MapTypes, with its second argument set to true.
                addRow(requireContext(), layoutInfo, StringResources[R.string.countries], countries)

                // usage
                val type = MapTypes.formatUsage(mapProvider.usage)
                addRow(requireContext(), layoutInfo, StringResources[R.string.usage], type)
            }

            /**
             * Fills the online section with a usage status row, an optional cacheability row, and,
             * for cacheable maps, cache size and timeout rows.
             */
            override fun fillOnline(detail: DetailRow, layout: TableLayout) {

                // Local helper that formats a timeout value into a row with the given title.
                fun addTimeoutRow(layout: TableLayout, timeout: Int, title: CharSequence) {
                    addRow(requireContext(), layout, title, TimeoutFormatter.format(timeout))
                }

                detail.setText(StringResources[R.string.online])
                detail.setDrawLine(true)

                // cache timeouts
                val maxTimeout = mapProvider.onlineParams.cacheTimeoutMax
                // Both timeouts are read up front because the max timeout row is shown only when
                // it differs from the default.
                val defaultTimeout = mapProvider.onlineParams.cacheTimeout

                // add information about usability
                val hasUsage: Boolean
                // A subscription counts as usable. Otherwise a usage limit of 0 means the map
                // cannot be used online, and any other limit means it can.
                if (mapProvider.onlineParams.isSubscription) {
                    hasUsage = true
                    addRow(requireContext(), layout, StringResources[R.string.online_usage], StatusFormatter.format(StringResources[R.string.subscription], true))
                } else if (mapProvider.onlineParams.usageLimit == 0) {
                    hasUsage = false
                    addRow(requireContext(), layout, StringResources[R.string.online_usage], StatusFormatter.format(StringResources[R.string.no], false))
                } else {
                    hasUsage = true
                    addRow(requireContext(), layout, StringResources[R.string.online_usage], StatusFormatter.format(StringResources[R.string.yes], true))
                }

                // add information about caching
                if (hasUsage) {
                    // The cacheability row appears only when the map is usable online. The cache
                    // details below depend on isCacheable alone.
                    if (mapProvider.onlineParams.isCacheable) {
                        addRow(requireContext(), layout, StringResources[R.string.can_be_cached], StringResources[R.string.yes])
                    } else {
                        addRow(requireContext(), layout, StringResources[R.string.can_be_cached], StringResources[R.string.no])
                    }
                }

                // additional info for caching
                if (mapProvider.onlineParams.isCacheable) {
                    addDivider(requireContext(), layout)

                    // add cache size
                    val cacheFolder = File(mapProvider.cacheFilePath)
                    // Byte count of the cache path, or 0 when the length is not positive.
                    val cacheSizeB = cacheFolder.length().takeIf { it > 0L } ?: 0L
                    // Converts bytes to megabytes with one decimal. For example, 3,145,728 bytes
                    // becomes 3.0 MB.
                    val cacheSize = NumberFormatter.format(cacheSizeB / 1024.0 / 1024.0, 1) + " MB"
                    // Appends the tile cap in parentheses only when cacheMaxTiles is positive.
                    // Otherwise just the size is shown.
                    val maxSize = if (mapProvider.onlineParams.cacheMaxTiles > 0)
                        "$cacheSize (${StringResources[R.string.cache_max_X_tiles, mapProvider.onlineParams.cacheMaxTiles]})" else cacheSize
                    addRow(requireContext(), layout, StringResources[R.string.cache], maxSize)

                    // add timeouts
                    addTimeoutRow(layout, defaultTimeout, StringResources[R.string.cache_timeout])
                    // When the two timeouts are equal, one row is enough.
                    if (defaultTimeout != maxTimeout) {
                        addTimeoutRow(layout, maxTimeout, StringResources[R.string.cache_timeout_max])
                    }
                }
            }

            override fun fillOffline(detail: DetailRow, layout: TableLayout) {

                // Local helper that adds an outlined store button, 192 dp wide at most. Tapping it
                // opens the provider's store item, which must be non-null at that point.
                fun addLocusShopButton(layout: TableLayout, titleResId: Int) {
                    val button = View.inflate(requireContext(), R.layout.view_button_outlined, null)!! as Button
                    button.maxWidth = UnitConverter.dpToPx(192.0f).toInt()
                    button.text = StringResources[R.string.locus_shop]
                    button.setCompoundDrawables(IconFactory.create(R.drawable.ic_store).toDrawable(), null, null, null)
                    button.setOnClickListener {
                        StoreLauncher.open(this@MapDetailFragment.activity!!, mapProvider.storeItem!!)
                    }
                    addRow(requireContext(), layout, StringResources[titleResId], button)
                }

                // A daily limit of 0 means no normal download. In that case, the section shows
                // either a store button or a single status row and ends early.
                detail.setText(StringResources[R.string.offline])
                detail.setDrawLine(true)

                // fetch various values from provider
                val dailyLimit = mapProvider.offlineParams.dailyLimit

                // download limits are zero
                if (dailyLimit == 0) {
                    // The store item wins over the subscription and paid flags. The "not
                    // downloadable" row appears only when none of them apply.
                    val downloadStoreId = mapProvider.storeItem
                    if (downloadStoreId != null) {
                        addLocusShopButton(layout, R.string.download)
                    } else if (mapProvider.offlineParams.isSubscription) {
                        addRow(requireContext(), layout, StringResources[R.string.downloadable], StatusFormatter.format(StringResources[R.string.subscription], true))
                    } else if (mapProvider.offlineParams.isPaid) {
                        addRow(requireContext(), layout, StringResources[R.string.downloadable], StatusFormatter.format(StringResources[R.string.paid], true))
                    } else {
                        addRow(requireContext(), layout, StringResources[R.string.downloadable], StatusFormatter.format(StringResources[R.string.no], false))
                    }
                    // Leaves before the limits and zoom rows, which only make sense when
                    // downloading is allowed.
                    return
                }

                // show download button, if available
                val downloadStoreId = mapProvider.storeItem
                // With a positive limit, the store button is an extra option shown above the
                // "downloadable: yes" row.
                if (downloadStoreId != null) {
                    addLocusShopButton(layout, R.string.map_also_downloadable_over_store)
                }

                // map can be downloaded
                addRow(requireContext(), layout, StringResources[R.string.downloadable], StatusFormatter.format(StringResources[R.string.yes], true))
                addDivider(requireContext(), layout)

                // add limits
                if (dailyLimit == Int.MAX_VALUE) {
                    // Int.MAX_VALUE marks an unlimited daily quota, so no downloaded-today count
                    // is shown.
                    addRow(requireContext(), layout, StringResources[R.string.download_limit], StringResources[R.string.unlimited])
                } else {
                    addRow(requireContext(), layout, StringResources[R.string.download_limit], StringResources[R.string.x_tiles_per_day, dailyLimit.toString()])
                    // Tiles already downloaded, as reported by the provider for the current time.
                    addRow(requireContext(), layout, StringResources[R.string.downloaded], "${mapProvider.getDownloadedTiles(System.currentTimeMillis())} ${StringResources[R.string.tiles]}")
                }
                // The speed limit row shows how many tiles can be fetched at once.
                addRow(requireContext(), layout, StringResources[R.string.speed_limit], StringResources[R.string.x_tiles_at_once, mapProvider.offlineParams.tilesAtOnce.toString()])

                // and information about levels
                val levels = StringBuilder()
                // Collects the zooms in the provider's range that cannot be downloaded, shown with
                // the display offset and separated by commas. For example, if internal zooms 20
                // and 21 are blocked, the row reads "12, 13".
                for (i in mapProvider.zoomMin..mapProvider.zoomMax) {
                    if (!mapProvider.isZoomDownloadable(i)) {
                        levels.append(if (levels.isEmpty()) "${i - ZOOM_OFFSET}" else ", ${i - ZOOM_OFFSET}")
                    }
                }
                // The row is omitted when every zoom is downloadable.
                if (levels.isNotEmpty()) {
                    addRow(requireContext(), layout, StringResources[R.string.no_downloadable], levels)
                }
            }

            override fun createDescription(detail: DetailRow): View {
                val text = SpannableStringBuilder().also {
                    // When info is non-empty, it comes before the description, separated by two
                    // HTML line breaks. The combined text is then rendered as HTML.
                    val info: CharSequence = mapProvider.info
                    if (info.isNotEmpty()) {
                        it.append(info).append("<br /><br />")
                    }
                    it.append(mapProvider.description)
                }

                detail.setDrawLine(true)
                return TextViewFactory.createTextView(this@MapDetailFragment.activity!!, text.toString(), isHtml = true)
            }
        }.createScreen(requireContext())
    }

    companion object {

        /**
         * Subtracted from internal zoom levels before they are displayed. For example, an internal
         * range of 8 to 25 is shown as "0 - 17".
         */
        const val ZOOM_OFFSET = 8

        /**
         * Show detail for passed map provider.
         * @param activity        parent activity
         * @param mapId           internal map id
         * @param mode            mode of detail show
         */
        fun showForMap(activity: BaseActivity, mapId: Int, mode: Int) {
            // Dialog form: the display style key is not set, and the mode is stored under "action"
            // so that onAttach can read it.
            MapDetailFragment().apply {
                arguments = Bundle().also {
                    it.putInt("mapId", mapId)
                    it.putInt("action", mode)
                }
            }.show(activity, "DIALOG_TAG_ONLINE_MAP_DETAIL")
        }

        /**
         * Create instance of MapDetailFragment for a given map.
         * @param mapId map id for which to create details
         */
        fun createForMap(mapId: Int) = MapDetailFragment().apply {
            // Inline form: the display style is set to INLINE and no mode is stored, so onAttach
            // keeps the default mode 0.
            arguments = Bundle().also {
                it.putString("KEY_DISPLAY_STYLE", BaseDialogFragment.DisplayStyle.INLINE.name)
                it.putInt("mapId", mapId)
            }
        }
    }
}
