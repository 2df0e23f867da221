package o

import android.app.Activity
import com.dradenia.locus.core.R
import kotlinx.coroutines.launch
import app.Logger4

/**
 * Map list loader
 */
class MapListLoader : BaseModel() {

    // current list of map items
    val maps = StateHolder<List<ListItem>>()

    init {
        // Loading starts on construction, so `maps` is already in the loading state when the first
        // caller sees it.
        startLoading()
    }

    private fun startLoading() {

        // mark state as loading
        maps.setLoading()

        // helper methods
        val openOnlineSettings: () -> Unit = {
            Navigator.open(ActivityHolder.current()!! as Activity, 1L)

        }
        val openOfflineSettings: () -> Unit = {
            Navigator.open(ActivityHolder.current()!! as Activity, 5L)
        }

        // load online / offline data
        loadScope().launch {

            // list with results
            val list = ArrayList<ListItem>()

            // read number of maps
            val onlineCount = MapSettings.onlineMapsCount().get()
            val offlineCount = MapSettings.offlineMapsCount().get()

            // log
            val logConfig = LogCategory.default
            // Logs only when the configured level is DEBUG or more verbose, which is when its
            // priority is not above DEBUG's.
            if (logConfig.minPriority.priority <= LogLevel.DEBUG.priority) {
                Logger4.d(null, LogFormatter.format(logConfig, null),
                    "prepareMaps(), online: $onlineCount, offline: $offlineCount")
            }

            // add online maps
            if (onlineCount > 0) {
                // This may add nothing at all, so the "show more" row is gated on the list being
                // non-empty. A header with no maps still counts.
                addOnlineMaps(list, onlineCount)

                // add more items
                if (list.isNotEmpty()) {
                    val item = ListItem(0L)
                    item.setText(ResourceUtils[R.string.show_more])
                    item.setIcon(R.drawable.ic_arrow_simple_right)
                    // The current activity is looked up when the row is clicked, not when the list
                    // is built.
                    item.setAction { openOnlineSettings() }
                    list.add(item)
                }
            }

            // add offline maps
            if (offlineCount > 0) {
                // Online rows may already be in the list, so the size before the offline step is
                // kept to tell whether the offline step added anything.
                val oldCount = list.size
                addOfflineMaps(list, offlineCount)

                // add more items
                if (oldCount < list.size) {
                    val item = ListItem(0L)
                    item.setText(ResourceUtils[R.string.show_more])
                    item.setIcon(R.drawable.ic_arrow_simple_right)
                    item.setAction { openOfflineSettings() }
                    list.add(item)
                }
            }

            // pass data to state holder
            maps.update(list)
        }
    }

    /**
     * Add online maps to list
     * @param list list itself
     * @param maxCount max maps to load
     */
    private fun addOnlineMaps(list: MutableList<ListItem>, maxCount: Int) {
        // log
        val logConfig = LogCategory.default
        if (logConfig.minPriority.priority <= LogLevel.DEBUG.priority) {
            Logger4.d(null, LogFormatter.format(logConfig, null), "addOnlineMaps($list, $maxCount)")
        }

        // init
        val entries = MapUsageCounter.entries()

        // Returns before the header is added, so an empty history leaves no orphan header.
        if (entries.isEmpty()) {
            val emptyLogConfig = LogCategory.default
            if (emptyLogConfig.minPriority.priority <= LogLevel.DEBUG.priority) {
                Logger4.d(null, LogFormatter.format(emptyLogConfig, null), "addOnlineMaps, no last online maps exists")
            }
            return
        }

        // add header
        list.add(ListItem.create(ResourceUtils[R.string.last_online_map]))

        // read all available maps
        val startSize = list.size
        val defaultSourceId = AppContext.instanceWithApplication().currentSourceId()
        for (d in entries) {
            // check size
            if (list.size - startSize == maxCount) {
                break
            }

            // check provider
            val id = d.id()
            val p = MapProviderRegistry.find(id, OnlineMapProvider.Kind.ONLINE)
            // Entries with no provider, or an invalid one, are skipped and do not use up
            // `maxCount`.
            if (p != null && p.isValid) {
                val m = MapDescriptionBuilder.buildOnline(p)

                // mark item if is default
                if (p.sourceId == defaultSourceId) {
                    // Only the map matching the current source gets its name passed through
                    // NameFormatter.
                    m.setText(NameFormatter.format(p.name))
                }

                // add map
                list.add(m)
            }
        }

        // log
        val finishLogConfig = LogCategory.default
        if (finishLogConfig.minPriority.priority <= LogLevel.DEBUG.priority) {
            Logger4.d(null, LogFormatter.format(finishLogConfig, null), "addOnlineMaps($list, $maxCount), finished")
        }
    }

    /**
     * Add offline maps to list
     * @param list list itself
     * @param maxCount max maps to load
     */
    private fun addOfflineMaps(list: MutableList<ListItem>, maxCount: Int) {
        // log
        val logConfig = LogCategory.default
        if (logConfig.minPriority.priority <= LogLevel.DEBUG.priority) {
            Logger4.d(null, LogFormatter.format(logConfig, null), "addOfflineMaps($list, $maxCount)")
        }

        // get maps around the area
        val sources = MapSourceFilter(AroundPositionSetter).collect()

        // log
        val foundLogConfig = LogCategory.default
        if (foundLogConfig.minPriority.priority <= LogLevel.DEBUG.priority) {
            Logger4.d(null, LogFormatter.format(foundLogConfig, null),
                "addOfflineMaps, found ${sources.size} maps to check")
        }

        // keep only maps that pass the check
        val offlineMaps = ArrayList<MapSourceInfo>()
        // Only sources that pass `MapKeys.check` are kept. The rest never reach the list or the
        // count.
        for (source in sources) {
            if (MapKeys.check(source)) {
                offlineMaps.add(source)
            }
        }
        // The header is added only when at least one map passed, so an empty section adds no rows.
        if (offlineMaps.size == 0) {
            val emptyLogConfig = LogCategory.default
            if (emptyLogConfig.minPriority.priority <= LogLevel.DEBUG.priority) {
                Logger4.d(null, LogFormatter.format(emptyLogConfig, null), "addOfflineMaps, no offline maps detected")
            }
            return
        }

        // add header
        list.add(ListItem.create(ResourceUtils[R.string.smart_choice] + " - " + ResourceUtils[R.string.offline]))

        // get current map name
        val defaultMapName = AppContext.instanceWithApplication().currentMapName()

        // read all available maps
        val startSize = list.size
        val size = offlineMaps.size
        var i = 0
        // Every iteration adds one row, so this adds min(size, maxCount) maps.
        while (i < size && list.size - startSize != maxCount) {
            val map = offlineMaps[i]
            val m = MapDescriptionBuilder.buildOffline(map)

            // mark item if is default
            if (map.name() == defaultMapName) {
                // Reformats the builder's own text, not the raw map name.
                m.setText(NameFormatter.format(m.text()))
            }

            // add offline map
            list.add(m)
            ++i
        }

        // log
        val finishLogConfig = LogCategory.default
        if (finishLogConfig.minPriority.priority <= LogLevel.DEBUG.priority) {
            Logger4.d(null, LogFormatter.format(finishLogConfig, null), "addOfflineMaps, finished")
        }
    }
}
