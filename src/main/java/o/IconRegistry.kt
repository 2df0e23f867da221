/*
 * Builds grouped icon lists for an icon picker and keeps a per-key history of recently chosen
 * icons. Each build method fills one flat ListItem list with a header row followed by icon rows
 * per group, taking icons from an asset folder, fixed drawable ids, fixed Garmin name arrays, a
 * given SourceIcon list or a zip archive, then wraps it with createList. loadIcon stores the
 * SourceIcon in the view tag so getIconName can read it back. addRecent and loadRecent keep the
 * history in a string list preference as "type|name" entries.
 */
package o

import android.content.Context
import android.view.View
import android.widget.ImageView
import com.dradenia.locus.core.R
import java.io.IOException
import java.util.zip.ZipEntry
import app.Logger4

object IconRegistry {
    /**
     * A bare name is always treated as a CUSTOM group icon.
     */
    fun loadIcon(name: String, view: ImageView) = loadIcon(SourceIcon(DialogHelper.IconGroup.CUSTOM, name), view)

    fun loadIcon(icon: SourceIcon, view: ImageView) {
        // The tag is what getIconName reads back, so it must hold the same icon whose drawable is
        // shown.
        view.tag = icon
        view.setImageDrawable(MapUtilsS.getInstance().getIconCache().getDrawable(icon.name))
    }

    /**
     * Gives an empty string when the tag is null or is not a SourceIcon.
     */
    fun getIconName(view: ImageView): String = (view.tag as? SourceIcon)?.name.orEmpty()

    fun buildPoiItems(context: Context): IconItemList {
        val result = ArrayList<ListItem>()
        // info.xml supplies the named groups and their patterns; every icon file starts in
        // leftovers and is claimed by at most one group.
        val info = ItemInfo(StreamUtils.readBytes(AssetLoader.open("icons_poi/info.xml")))
        val leftovers = listIconFiles("icons_poi")

        for (set in info.groups.items) {
            val matched = ArrayList<String>()
            // Each pattern claims at most one file: the first still-unclaimed file whose name
            // contains the pattern value. Groups and their patterns are matched in declaration
            // order, so an earlier group wins a file that several patterns could match.
            for (pattern in set.patterns) {
                for (file in leftovers) {
                    if (StringUtils.contains(file, pattern.value, true)) {
                        matched.add(file)
                        // The break right after remove leaves the loop before the iterator
                        // advances again, so removing from the list being iterated does not throw.
                        // It also means a claimed file can never be claimed again by a later
                        // pattern.
                        leftovers.remove(file)
                        break
                    }
                }
            }
            // A group whose patterns matched nothing gets no header at all.
            if (matched.size > 0) addFileGroup(set.title.value, result, matched.toTypedArray(), "icons_poi/")
        }

        // Files no pattern claimed are shown under a final "various" group, only if any remain.
        if (leftovers.size > 0) {
            addFileGroup(ResourceUtils.getString(R.string.various), result, leftovers.toTypedArray(), "icons_poi/")
        }

        return createList(context, result)
    }

    /**
     * Returns a mutable list because buildPoiItems removes claimed names from it; on IOException
     * it logs and returns an empty list.
     */
    private fun listIconFiles(folder: String): MutableList<String> {
        try {
            val assets = AppContext.get().assets
            val filtered = ArrayList<String>()
            for (name in assets.list(folder)!!) {
                // Only names accepted by the icon extension set are kept.
                if (FileExtensionSets.icons.matches(name)) filtered.add(name)
            }
            return filtered
        } catch (e: IOException) {
            Logger4.e(e, "getLocusIconsName($folder)")
        }
        return ArrayList()
    }

    /**
     * Groups and icons appear in exactly the order the arrays list them.
     */
    fun buildActivityItems(context: Context): IconItemList {
        val result = ArrayList<ListItem>()

        addDrawableGroup(ResourceUtils.getString(R.string.activities_land), result, arrayOf(
            R.drawable.ic_type_walking, R.drawable.ic_type_nordic_walking, R.drawable.ic_type_tourist,
            R.drawable.ic_type_tourists, R.drawable.ic_type_mountaineering, R.drawable.ic_type_runner,
            R.drawable.ic_type_runners, R.drawable.ic_type_cycle, R.drawable.ic_type_road_bike,
            R.drawable.ic_type_gravel_bike, R.drawable.ic_type_mountain_bike, R.drawable.ic_type_scooter,
            R.drawable.ic_type_via_ferrata, R.drawable.ic_type_climbing, R.drawable.ic_type_bouldering,
            R.drawable.ic_type_roller, R.drawable.ic_type_skateboarding
        ))

        addDrawableGroup(ResourceUtils.getString(R.string.activities_winter), result, arrayOf(
            R.drawable.ic_type_snowshoeing, R.drawable.ic_type_cross_country_skiing,
            R.drawable.ic_type_downhill_skiing, R.drawable.ic_type_snowboarding,
            R.drawable.ic_type_ski_mountaineering, R.drawable.ic_type_ski_jumping,
            R.drawable.ic_type_ice_skating, R.drawable.ic_type_sledding, R.drawable.ic_type_snowkiting
        ))

        addDrawableGroup(ResourceUtils.getString(R.string.activities_water), result, arrayOf(
            R.drawable.ic_type_swim, R.drawable.ic_type_diving, R.drawable.ic_type_kayaking,
            R.drawable.ic_type_rowing, R.drawable.ic_type_canoeing, R.drawable.ic_type_powerkiting,
            R.drawable.ic_type_sailing, R.drawable.ic_type_surfing, R.drawable.ic_type_windsurfing,
            R.drawable.ic_type_waterskiing
        ))

        addDrawableGroup(ResourceUtils.getString(R.string.activities_various), result, arrayOf(
            R.drawable.ic_type_paragliding, R.drawable.ic_type_glide, R.drawable.ic_type_golf,
            R.drawable.ic_type_horse, R.drawable.ic_type_workout, R.drawable.ic_type_tennis,
            R.drawable.ic_type_dog_walking, R.drawable.ic_type_shopping
        ))

        addDrawableGroup(ResourceUtils.getString(R.string.transportation), result, arrayOf(
            R.drawable.ic_type_car, R.drawable.ic_type_car_fast, R.drawable.ic_type_car_short,
            R.drawable.ic_type_car_4x4, R.drawable.ic_type_motorcycle, R.drawable.ic_type_dirtbike,
            R.drawable.ic_type_motorcycle_classic, R.drawable.ic_type_quadbike,
            R.drawable.ic_type_motorboat, R.drawable.ic_type_water_scooter, R.drawable.ic_type_boat,
            R.drawable.ic_type_snowmobile, R.drawable.ic_type_aero, R.drawable.ic_type_helicopter,
            R.drawable.ic_type_bus, R.drawable.ic_type_train, R.drawable.ic_type_tram,
            R.drawable.ic_type_subway, R.drawable.ic_type_truck
        ))

        addDrawableGroup(ResourceUtils.getString(R.string.various), result, arrayOf(
            R.drawable.ic_type_noactivity, R.drawable.ic_type_geocaching, R.drawable.ic_track_record,
            R.drawable.ic_track_record_l1, R.drawable.ic_track_record_l2, R.drawable.ic_text_record,
            R.drawable.ic_track_info, R.drawable.ic_statistic, R.drawable.ic_type_accessible,
            R.drawable.ic_type_city, R.drawable.ic_type_child_friendly, R.drawable.ic_type_my_tracks,
            R.drawable.ic_type_osm, R.drawable.ic_type_pets, R.drawable.ic_type_work,
            R.drawable.ic_type_navy, R.drawable.ic_type_snow
        ))

        return createList(context, result)
    }

    /**
     * addFileGroup always adds its header, so each of these thirteen groups gets a header even if
     * its name array is empty.
     */
    fun buildGarminItems(context: Context): IconItemList {
        val result = ArrayList<ListItem>()
        addFileGroup(ResourceUtils.getString(R.string.outdoor), result, IconLoader.outdoorIcons, "icons_garmin/")
        addFileGroup(ResourceUtils.getString(R.string.hunting), result, IconLoader.huntingIcons, "icons_garmin/")
        addFileGroup(ResourceUtils.getString(R.string.transportation), result, IconLoader.transportIcons, "icons_garmin/")
        addFileGroup(ResourceUtils.getString(R.string.business), result, IconLoader.businessIcons, "icons_garmin/")
        addFileGroup(ResourceUtils.getString(R.string.marker), result, IconLoader.markerIcons, "icons_garmin/")
        addFileGroup(ResourceUtils.getString(R.string.civil), result, IconLoader.civilIcons, "icons_garmin/")
        addFileGroup(ResourceUtils.getString(R.string.marine), result, IconLoader.marineIcons, "icons_garmin/")
        addFileGroup(ResourceUtils.getString(R.string.aviation), result, IconLoader.aviationIcons, "icons_garmin/")
        addFileGroup(ResourceUtils.getString(R.string.navigation_aid), result, IconLoader.navigationAidIcons, "icons_garmin/")
        addFileGroup(ResourceUtils.getString(R.string.contacts), result, IconLoader.contactsIcons, "icons_garmin/")
        addFileGroup(ResourceUtils.getString(R.string.dogs), result, IconLoader.dogsIcons, "icons_garmin/")
        addFileGroup(ResourceUtils.getString(R.string.letters), result, IconLoader.lettersIcons, "icons_garmin/")
        addFileGroup(ResourceUtils.getString(R.string.numbers), result, IconLoader.numbersIcons, "icons_garmin/")
        return createList(context, result)
    }

    fun buildIconItems(context: Context, icons: List<SourceIcon>): IconItemList {
        val result = ArrayList<ListItem>()
        // Groups follow the enum's declaration order, and within a group the icons keep their
        // order in the input list.
        for (type in DialogHelper.IconGroup.values()) addGroupIcons(icons, result, type)
        return createList(context, result)
    }

    private fun addGroupIcons(icons: List<SourceIcon>, result: MutableList<ListItem>, type: DialogHelper.IconGroup) {
        val filtered = icons.filter { it.type == type }
        if (filtered.isNotEmpty()) {
            result.add(ListItem.header(type.label()))
            for (icon in filtered) {
                val item = ListItem(0)
                item.setIcon(icon.icon())
                item.setTag(icon)
                result.add(item)
            }
        }
    }

    /**
     * Works like buildPoiItems, but over zip entries, and entries are removed from the list
     * returned by archive.entries as they are claimed.
     */
    fun buildZipItems(context: Context, archive: ZippedIcons): IconItemList {
        val result = ArrayList<ListItem>()
        val entries = archive.entries
        for (group in archive.groups.items) {
            val matched = ArrayList<ZipEntry>()
            for (pattern in group.patterns) {
                for (entry in entries) {
                    if (StringUtils.contains(entry.name, pattern.value, true)) {
                        matched.add(entry)
                        entries.remove(entry)
                        break
                    }
                }
            }
            if (matched.size > 0) addZipGroup(group.title.value, result, archive, matched)
        }

        // addZipGroup returns early on an empty list, so there is no empty "various" header when
        // every entry was claimed.
        addZipGroup(ResourceUtils.getString(R.string.various), result, archive, entries)
        return createList(context, result)
    }

    /**
     * The icon is loaded from folder plus name, but the tag holds only the bare name.
     */
    private fun addFileGroup(title: String, result: MutableList<ListItem>, files: Array<String>, folder: String) {
        result.add(ListItem.header(title))
        for (name in files) {
            result.add(ListItem(0).also { item ->
                item.setIcon(IconLoader.loadIcon(folder + name, false))
                item.setTag(name)
            })
        }
    }

    /**
     * The resource name derived from the id is used both to load the icon and as the row's tag.
     */
    private fun addDrawableGroup(title: String, result: MutableList<ListItem>, ids: Array<Int>) {
        result.add(ListItem.header(title))
        for (id in ids) {
            result.add(ListItem(0).also { item ->
                val name = ResourceUtils.getDrawableName(id)
                item.setIcon(IconLoader.loadIcon(name, false))
                item.setTag(name)
            })
        }
    }

    private fun addZipGroup(title: String, result: MutableList<ListItem>, archive: ZippedIcons, entries: List<ZipEntry>) {
        // Skipping empty lists keeps a header from appearing with no rows under it.
        if (entries.isEmpty()) return
        result.add(ListItem.header(title))
        for (entry in entries) {
            result.add(ListItem(0).also { item ->
                val bitmap = archive.loadBitmap(entry.name)
                // A null bitmap from the archive is not scaled and leaves the row without an icon;
                // the tag is the ZipEntry itself.
                val scaled = bitmap?.let { ImageScaler.ICON_SCALE.scale(it, ScaleMode.DEFAULT) }
                item.setIcon(scaled)
                item.setTag(entry)
            })
        }
    }

    /**
     * Upper bound on stored recent icons per key.
     */
    private const val RECENTLY_USED_COUNT = 40
    private const val RECENTLY_USED_SEPARATOR = "|"

    /**
     * Moves the icon to the front and drops other entries with the same name, whatever their type.
     * For example, with history [A, B, C], adding B filters it to [A, C], inserts B to give [B, A,
     * C], then cuts the list to at most 40 entries, so the oldest entry falls off once a 41st is
     * added.
     */
    fun addRecent(key: String, icon: SourceIcon) {
        val recent = loadRecent(key).filter { it.name != icon.name }.toMutableList()
        recent.add(0, icon)
        val trimmed = recent.subList(0, minOf(recent.size, RECENTLY_USED_COUNT))
        // The preference is chosen by the key's hash code, and each icon is saved as its type, the
        // separator, then its name.
        recentPref(key.hashCode().toLong()).save(trimmed.mapTo(ArrayList<String>(trimmed.size)) {
            "${it.type}$RECENTLY_USED_SEPARATOR${it.name}"
        })
    }

    fun loadRecent(key: String): List<SourceIcon> {
        val stored = recentPref(key.hashCode().toLong()).load()
        val result = ArrayList<SourceIcon>()
        for (entry in stored) {
            // An entry is kept only if it splits into exactly two parts and IconLoader.find knows
            // the name. A name containing "|" splits into more parts and is dropped, and an
            // unknown type text falls back to CUSTOM.
            val parts = StringUtils.split(entry, arrayOf(RECENTLY_USED_SEPARATOR), false, 0)
            if (parts.size == 2 && IconLoader.find(parts[1]) != null) {
                val type = TypeResolver.enumValueOf(DialogHelper.IconGroup::class.java, parts[0], DialogHelper.IconGroup.CUSTOM)
                result.add(SourceIcon(type, parts[1]))
            }
        }
        return result
    }

    private fun recentPref(hash: Long): StringListPreference {
        return StringListPreference("PREF_RECENTLY_USED_ICON2_$hash", "")
    }

    /**
     * Every row, header or icon, has its touch target expanded by the layout_touch_target
     * dimension each time it is bound.
     */
    private fun createList(context: Context, items: List<ListItem>): IconItemList {
        return object : IconItemList(context, items) {
            override fun bindView(instance: ListRowView) {
                val distance = ResourceUtils.getDimensionPixels(R.dimen.layout_touch_target)
                TouchTargets.expand(instance as View, distance)
            }
        }
    }
}
