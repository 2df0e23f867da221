/*
 * Builds, orders, filters and saves the list of location sources offered for picking a point.
 * loadSources gathers fixed entries, entries registered through intents and stored custom entries,
 * sorts them by the id order saved in preferences, then drops those disabled by resource flags.
 * addSource, addOwnLocation, removeSource and swapSources each reload that list, change it and
 * pass it to save. save writes the order and the track-bearing custom entries back under
 * KEY_BA_LOC_SOURCES and, unless told not to, posts ItemsChanged. Visibility is kept apart from
 * this, as one boolean preference per id.
 */
package o

import android.content.Intent
import com.dradenia.locus.core.R
import app.Logger4
import org.greenrobot.eventbus.EventBus
import o.AppSettings as Settings
import o.SpinnerItem as SourceItem

object Location {

    /**
     * Order of steps matters here: the fixed and intent entries must already be in the list before
     * the stored order is applied, and the enabled filter runs last so the sort sees every entry.
     */
    fun loadSources(): MutableList<SourceItem> {
        val sources = mutableListOf<SourceItem>()

        // add all fixed sources which are available in app
        addFixedSource(10104L, sources)
        addFixedSource(10101L, sources)
        addFixedSource(10107L, sources)
        addFixedSource(10106L, sources)
        addFixedSource(10105L, sources)
        addFixedSource(10103L, sources)
        addFixedSource(10102L, sources)
        addFixedSource(10111L, sources)
        addFixedSource(10113L, sources)

        // load registered sources via intents
        for (intent in IntentSources.instance.getIntents("weltatra.android.locus.GET_POINT", mutableListOf())) {
            // Each intent entry carries its Intent in tag and takes its icon from the parsed
            // intent; the fill flag is false here but true for the API-registered entries below,
            // which otherwise follow the same steps.
            val locIntent = (intent.tag as Intent)
            intent.icon = SourceIcons.iconFor(IntentParser.parse(locIntent))
            IntentFiller.instance.fill(locIntent, false)
            sources.add(intent)
        }

        // load registered sources via API
        for (item in IntentSources.instance.getIntents("locus.api.android.INTENT_ITEM_GET_LOCATION", mutableListOf())) {
            val locIntent = (item.tag as Intent)
            item.icon = SourceIcons.iconFor(IntentParser.parse(locIntent))
            IntentFiller.instance.fill(locIntent, true)
            sources.add(item)
        }

        // load sort order
        var orderOfIds = mutableListOf<Long>()
        // An empty stored array counts as absent, so the legacy file is read only when no usable
        // new-format data exists.
        val baSortOrder = Settings.instance.preferences().getBytes("KEY_BA_LOC_SOURCES")
            .takeIf { it.isNotEmpty() }

        if (baSortOrder != null) {
            // The layout read here matches what save writes: a version int, an id count, that many
            // longs, then a count of SourceData records.
            val br = ByteReader(baSortOrder)

            // read version (for now not needed, only one version exists)
            br.readInt()

            // read sort order
            val idCount = br.readInt()
            for (i in 0 until idCount) {
                orderOfIds.add(br.readLong())
            }

            // read custom packaged sources
            val baSourceCount = br.readInt()
            for (i in 0 until baSourceCount) {
                val shOptSource = SourceData(0L)
                shOptSource.readFrom(br)
                sources.add(createSource(shOptSource))
            }
        } else {
            // check for older version of shared sources
            val baShOldData = FileUtils2.readFile(
                Address.instance.path()
            )
            // The legacy layout is a count followed by SourceData records; records without a track
            // are skipped, and each kept one is inserted at its record index or appended when that
            // index is past the end, e.g. record 2 into a list of 5 lands at position 2.
            if (baShOldData != null) {
                val br = ByteReader(baShOldData)
                val count = br.readInt()
                for (i in 0 until count) {
                    val data = SourceData(0L)
                    data.readFrom(br)
                    if (data.track != null) {
                        if (i < sources.size) {
                            sources.add(i, createSource(data))
                        } else {
                            sources.add(createSource(data))
                        }
                    }
                }
            }
        }

        // Ids absent from the saved order map to Int.MAX_VALUE and so follow all ordered entries;
        // sortWith is stable, so they keep their insertion order among themselves, and with no
        // saved order every entry ties and nothing moves.
        if (sources.size > 1) {
            sources.sortWith(Comparator { o1, o2 ->
                val pos1 = orderOfIds.indexOf(o1.id).takeIf { it >= 0 } ?: Int.MAX_VALUE
                val pos2 = orderOfIds.indexOf(o2.id).takeIf { it >= 0 } ?: Int.MAX_VALUE
                pos1.compareTo(pos2)
            })
        }

        // remove unwanted sources
        return sources.filter {
            // Only the ids listed in isSourceEnabled can be removed here; every other id passes.
            isSourceEnabled(it.id)
        }.toMutableList()
    }

    /**
     * Works on the filtered, sorted list, so entries disabled by resource flags are left out of
     * what save writes and lose their stored position.
     */
    fun addSource(track: Track, name: String) {
        val sources = loadSources()
        sources.add(createSource(SourceData(track, name)))
        save(sources)
    }

    /** Appends the own location [track] under its name, shown with the icon [iconKey]. */
    fun addOwnLocation(track: Track, iconKey: String) {
        val sources = loadSources()
        // The track's own name becomes the source name, and iconKey is set before the item is
        // built so createSource loads that icon.
        sources.add(createSource(SourceData(track, track.name).also { it.iconKey = iconKey }))
        save(sources)
    }

    fun removeSource(item: SourceItem) {
        val sources = loadSources()

        // remove all sources with same ID
        sources.removeAll { it.id == item.id }

        // hide source that has no track
        val data = item.tag as? SourceData
        // Entries without a track are never written as records by save, so the visibility flag is
        // what records their removal.
        if (data != null && data.track == null) {
            setSourceVisible(item.id, false)
        }

        // save results
        save(sources)
    }

    fun swapSources(source: SourceItem, mergeTarget: SourceItem) {
        Logger4.d("swapSources(${source.id}, ${mergeTarget.id})")

        // load current sources
        val sources = loadSources()

        // Removal happens before insertion, so a source placed before its target ends up just
        // after it, e.g. source 1, target 4: the target shifts to 3 and the source goes in at 4.
        // The result is saved without posting ItemsChanged.
        val posSource = sources.indexOfFirst { it.id == source.id }
        val posTarget = sources.indexOfFirst { it.id == mergeTarget.id }

        // change position
        sources.add(posTarget, sources.removeAt(posSource))

        // save results
        save(sources, false)
    }

    /**
     * Writes version 1 and every listed id in order, then records only for entries whose tag is a
     * SourceData with a track and isEnabled(); entries failing that test contribute their id to
     * the order alone.
     */
    private fun save(sources: List<SourceItem>, notifyChange: Boolean = true) {
        // save sort order
        val bw = ByteWriter()
        bw.writeInt(1)
        bw.writeInt(sources.size)
        sources.forEach { bw.writeLong(it.id) }

        // save custom sources
        val activeSources = sources.filter {
            it.tag is SourceData && (it.tag as SourceData).track != null && (it.tag as SourceData).isEnabled()
        }
        bw.writeInt(activeSources.size)
        activeSources.forEach { (it.tag as SourceData).writeTo(bw) }

        // save everything
        Settings.instance.preferences().putBytes("KEY_BA_LOC_SOURCES", bw.toByteArray())

        // notify about change
        if (notifyChange) {
            // Skipped when notifyChange is false, which is what swapSources passes.
            EventBus.getDefault().post(ItemEvents.ItemsChanged())
        }
    }

    /**
     * A fixed entry takes its title and icon from the id lookups below and gets a SourceData built
     * from the id alone as tag.
     */
    private fun addFixedSource(id: Long, list: MutableList<SourceItem>) {
        list.add(SourceItem(id) {
            title = getSourceName(id)
            icon = getSourceIcon(id)
            tag = SourceData(id = id)
        })
    }

    /**
     * The item takes the SourceData's id and keeps the SourceData as tag, which is what save and
     * removeSource later inspect.
     */
    private fun createSource(shSource: SourceData): SourceItem {
        return SourceItem(shSource.id) {
            title = shSource.name
            icon = AttributeUtil.loadBitmap(shSource.iconKey)
            tag = shSource
        }
    }

    /**
     * The id is narrowed with toInt before matching; each listed id is gated by a boolean
     * resource, and any other id is enabled.
     */
    fun isSourceEnabled(id: Long): Boolean {
        return when (id.toInt()) {
            10101 -> ResourceUtils.getBool(R.bool.param_get_location_source_search)
            10102 -> ResourceUtils.getBool(R.bool.param_get_location_source_contact)
            10103 -> ResourceUtils.getBool(R.bool.param_get_location_source_coordinates)
            10106 -> ResourceUtils.getBool(R.bool.param_get_location_source_map_pick)
            10107 -> ResourceUtils.getBool(R.bool.param_get_location_source_my_points)
            10111 -> ResourceUtils.getBool(R.bool.param_get_location_source_projection)
            10113 -> ResourceUtils.getBool(R.bool.param_get_location_source_clipboard)
            else -> true
        }
    }

    fun isSourceVisible(id: Long): Boolean {
        // Defaults to visible when no preference exists for the id.
        return Settings.instance.preferences().getBoolean("KEY_B_LOC_SOURCE_VIS_$id", true)
    }

    fun setSourceVisible(id: Long, visible: Boolean) {
        Settings.instance.preferences().putBoolean("KEY_B_LOC_SOURCE_VIS_$id", visible)
        // Every call posts a Refresh event carrying the id.
        EventBus.getDefault().post(ItemEvents.Refresh(id))
    }

    /**
     * Ids outside this set get an empty string as title.
     */
    fun getSourceName(id: Long): String {
        return when (id) {
            10101L -> ResourceUtils.getString(R.string.search)
            10106L -> ResourceUtils.getString(R.string.pick_on_map)
            10104L -> ResourceUtils.getString(R.string.my_location)
            10107L -> ResourceUtils.getString(R.string.my_points)
            10103L -> ResourceUtils.getString(R.string.get_location_coordinates)
            10105L -> ResourceUtils.getString(R.string.screen_center)
            10111L -> ResourceUtils.getString(R.string.projection)
            10102L -> ResourceUtils.getString(R.string.contact)
            10113L -> ResourceUtils.getString(R.string.clipboard)
            else -> ""
        }
    }

    /**
     * Ids outside this set fall back to the var_empty drawable.
     */
    fun getSourceIcon(id: Long): Int {
        return when (id) {
            10104L -> R.drawable.ic_gps_on
            10101L -> R.drawable.ic_search
            10105L -> R.drawable.ic_set_center
            10106L -> R.drawable.ic_map
            10103L -> R.drawable.ic_coordinates
            10107L -> R.drawable.ic_points
            10111L -> R.drawable.ic_projection
            10102L -> R.drawable.ic_contact
            10113L -> R.drawable.ic_clipboard
            else -> R.drawable.var_empty
        }
    }
}
