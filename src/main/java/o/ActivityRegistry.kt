/*
 * Keeps one catalogue of activity entries keyed by integer ID, filled once when the object
 * initializes, and serves lookups by ID or key, styled labels, spinner rows and a sectioned
 * chooser menu. Failed lookups never return null: they log a warning and return the no-activity
 * entry, so that entry must stay registered. A persisted list of recently chosen IDs ties the
 * pieces together: markRecent writes it, recentActivities reads it back, and buildMenuItems shows
 * it as a leading section. The flow runs showChooser, then buildMenuItems, then the user's pick,
 * then select, which calls markRecent and finally the listener.
 */
package o

import android.content.Context
import com.dradenia.locus.core.R
import app.Logger4

object ActivityRegistry {

    /**
     * Catalogue indexed by activity ID; register fills it during init and no code here removes
     * entries, so every later lookup reads the same fixed set.
     */
    private val activities = LruTileMap<ActivityItem>()
    /**
     * Persisted recent list, stored as ID strings with the newest first and capped at five by
     * markRecent.
     */
    private val recentSetting = RecentActivitiesSetting("KEY_S_RECENTLY_USED_ACTIVITIES", "")

    /**
     * Registers each entry once, in this order; a repeated ID makes register throw, which fails
     * initialization of the whole object. Dog canicross and handbike read other entries' ranges
     * through byId, so running and cycling need to be present by the time those ranges are built.
     */
    init {
        register(ActivityNoActivity(R.string.activity_not_specified, R.drawable.ic_type_noactivity, ActivityGroupDefault))
        register(ActivityCanoeing(R.string.canoeing, R.drawable.ic_type_canoeing, ActivityGroupDefault))
        register(ActivityClimbing(R.string.climbing, R.drawable.ic_type_climbing, ActivityGroupDefault))
        register(ActivityCrossCountrySkiing(R.string.cross_country_skiing, R.drawable.ic_type_cross_country_skiing, ActivityGroupDefault))
        register(ActivityCycling(R.string.cycling, R.drawable.ic_type_cycle, ActivityGroupBike))
        register(ActivityMountainBiking(R.string.mountain_biking, R.drawable.ic_type_mountain_bike, ActivityGroupBike))
        register(ActivityDirtbike(R.string.dirtbike, R.drawable.ic_type_dirtbike, ActivityGroupBike))
        register(ActivityDogCanicross(R.string.activity_dog_canicross, R.drawable.ic_type_dog_canicross, ActivityGroupFoot))
        register(ActivityDownhillSkiing(R.string.downhill_skiing, R.drawable.ic_type_downhill_skiing, ActivityGroupDefault))
        register(ActivityEbike(R.string.activity_ebike, R.drawable.ic_type_ebike, ActivityGroupDefault))
        register(ActivityGliding(R.string.activity_glide, R.drawable.ic_type_glide, ActivityGroupDefault))
        register(ActivityHandbike(R.string.activity_handbike, R.drawable.ic_type_handbike, ActivityGroupBike))
        register(ActivityHiking(R.string.hiking, R.drawable.ic_type_tourist, ActivityGroupFoot))
        register(ActivityHorseRiding(R.string.horse_riding, R.drawable.ic_type_horse, ActivityGroupDefault))
        register(ActivityInlineSkating(R.string.activity_inline_skating, R.drawable.ic_type_roller, ActivityGroupDefault))
        register(ActivityKayaking(R.string.activity_kayaking, R.drawable.ic_type_kayaking, ActivityGroupDefault))
        register(ActivityNordicWalking(R.string.activity_nordic_walking, R.drawable.ic_type_nordic_walking, ActivityGroupFoot))
        register(ActivityRowing(R.string.rowing, R.drawable.ic_type_rowing, ActivityGroupDefault))
        register(ActivityRunning(R.string.running, R.drawable.ic_type_runner, ActivityGroupFoot))
        register(ActivitySailing(R.string.activity_sailing, R.drawable.ic_type_sailing, ActivityGroupDefault))
        register(ActivityScooter(R.string.activity_scooter, R.drawable.ic_type_scooter, ActivityGroupDefault))
        register(ActivitySkateboarding(R.string.skateboarding, R.drawable.ic_type_skateboarding, ActivityGroupDefault))
        register(ActivitySkiMountaineering(R.string.activity_ski_mountaineering, R.drawable.ic_type_ski_mountaineering, ActivityGroupDefault))
        register(ActivitySnowboarding(R.string.snowboarding, R.drawable.ic_type_snowboarding, ActivityGroupDefault))
        register(ActivitySnowshoeing(R.string.snowshoeing, R.drawable.ic_type_snowshoeing, ActivityGroupDefault))
        register(ActivityStandUpPaddling(R.string.activity_stand_up_paddling, R.drawable.ic_type_paddling, ActivityGroupFoot))
        register(ActivitySwimming(R.string.swimming, R.drawable.ic_type_swim, ActivityGroupDefault))
        register(ActivityTransportAirplane(R.string.activity_transport_airplane, R.drawable.ic_type_aero, ActivityGroupDefault))
        register(ActivityTransportBoat(R.string.activity_transport_boat, R.drawable.ic_type_boat, ActivityGroupDefault))
        register(ActivityTransportCar(R.string.activity_transport_car, R.drawable.ic_type_car, ActivityGroupDefault))
        register(ActivityTransportCar4x4(R.string.activity_transport_car_4x4, R.drawable.ic_type_car_4x4, ActivityGroupDefault))
        register(ActivityTransportMotorcycle(R.string.activity_transport_motorcycle, R.drawable.ic_type_motorcycle, ActivityGroupDefault))
        register(ActivityTransportQuadbike(R.string.activity_transport_quadbike, R.drawable.ic_type_quadbike, ActivityGroupDefault))
        register(ActivityTransportPublic(R.string.activity_transport_public, R.drawable.ic_type_bus, ActivityGroupDefault))
        register(ActivityTransportSnowmobile(R.string.activity_transport_snowmobile, R.drawable.ic_type_snowmobile, ActivityGroupDefault))
        register(ActivityTransportTruck(R.string.activity_transport_truck, R.drawable.ic_type_truck, ActivityGroupDefault))
        register(ActivityWalking(R.string.walking, R.drawable.ic_type_walking, ActivityGroupFoot))
        register(ActivityWheelchair(R.string.wheelchair, R.drawable.ic_type_accessible, ActivityGroupDefault))
        register(ActivityWorkout(R.string.activity_workout, R.drawable.ic_type_workout, ActivityGroupDefault))
    }

    private fun register(activity: ActivityItem) {
        // Only IDs are checked for duplicates; two entries sharing a key would both register, and
        // byKey would return whichever its scan reaches first.
        if (activities[activity.id] != null) {
            throw IllegalArgumentException("Activity with ID ${activity.id} already exists")
        }
        activities.put(activity.id, activity)
    }

    /**
     * An unknown ID is not an error: after a warning the no-activity entry comes back, so callers
     * always receive a usable item.
     */
    fun byId(id: Int): ActivityItem {
        return activities[id] ?: run {
            Logger4.w("getActivity($id), activity do not exists")
            // The !! holds only because init registers ID 0; without that entry every failed
            // lookup would crash instead.
            activities[ActivityNoActivity.ID]!!
        }
    }

    /**
     * Linear scan over all entries comparing keys, so its cost grows with the catalogue, and the
     * first match wins.
     */
    fun byKey(key: String): ActivityItem {
        var act: ActivityItem? = null
        val count = activities.size
        for (i in 0 until count) {
            val item = activities.valueAt(i)
            // The comparison ignores case, so "Running" and "RUNNING" both find the running entry.
            if (item.key.equals(key, true)) {
                act = item
                break
            }
        }
        return act ?: run {
            Logger4.w("getActivity($key), activity do not exists")
            activities[ActivityNoActivity.ID]!!
        }
    }

    /**
     * Builds display text for an ID; an unknown ID falls back through byId to the plain
     * no-activity name.
     */
    fun label(id: Int): CharSequence {
        val item = byId(id)
        return if (item.id == ActivityNoActivity.ID) {
            ResourceUtils.getString(item.nameRes)
        } else {
            // Every other entry gets its icon tinted with the theme's primary color and joined to
            // its name through IconSpan.
            val bitmap = IconFactory.load(item.iconRes).tint(ThemeColors.primary).toBitmap()
            IconSpan.create(bitmap, ResourceUtils.getString(item.nameRes))
        }
    }

    /** The activities as list rows (ID, name, icon), in the catalogue's order. */
    fun activities(): List<SpinnerItem> = (0 until activities.size()).map { activities.valueAt(it) }
        .map { a -> SpinnerItem(a.id.toLong()) { setTitleRes(a.nameRes); setIconRes(a.iconRes) } }

    /**
     * Opens a titled menu dialog over buildMenuItems; a pick goes through select, which records it
     * as recent before the listener hears of it.
     */
    fun showChooser(context: Context, listener: Listener) {
        MenuDialog.show(
            MenuDialog.Builder(context, true).setTitle(R.string.choose_activity),
            buildMenuItems()
        ) { select(listener, it) }
    }

    private fun select(listener: Listener, item: ActivityMenuItem): Boolean {
        // Relies on the picked row coming from menuItem, the only builder here that sets activity.
        val activity = item.activity!!
        markRecent(activity)
        listener.onSelected(activity)
        return true
    }

    /**
     * Turns stored strings back into entries; any value that does not resolve to a registered ID
     * becomes no-activity in byId and is then filtered out, so stale values drop from the list.
     */
    private fun recentActivities(): List<ActivityItem> {
        return recentSetting.read()
            .map { byId(ValueParser.parseInt(it)) }
            .filterNot { it.id == ActivityNoActivity.ID }
    }

    /**
     * Moves the activity to the front of the recent list and keeps the five newest. Example: with
     * 19, 18, 20 stored, marking 20 gives 20, 19, 18; marking a new ID on a full list of five
     * pushes the oldest out.
     */
    fun markRecent(activity: ActivityItem) {
        // No-activity is never recorded, matching the filter in recentActivities.
        if (activity.id == ActivityNoActivity.ID) {
            return
        }
        val items = recentActivities().toMutableList()
        // Dropping an earlier equal entry first keeps each activity in the list at most once.
        items.remove(activity)
        items.add(0, activity)
        recentSetting.write(items
            .take(5)
            .map { it.id.toString() })
    }

    /**
     * Builds the chooser rows: an optional recently-used section, then fixed sections for land,
     * winter, water, various and transportation, and finally no-activity under a general heading.
     * Each of the 39 registered entries appears once in the fixed sections, so recent entries show
     * twice.
     */
    fun buildMenuItems(): List<ActivityMenuItem> {
        val items = kotlin.collections.mutableListOf<ActivityMenuItem>()
        // An empty recent list becomes null, so no heading without rows is added.
        val recent = recentActivities().let { if (it.isEmpty()) null else it }
        if (recent != null) {
            items.add(ActivityMenuItem.header(R.string.recently_used))
            items.addAll(recent.map { menuItem(it.id) })
        }
        items.add(ActivityMenuItem.header(R.string.activities_land))
        items.add(menuItem(ActivityWalking.ID))
        items.add(menuItem(ActivityNordicWalking.ID))
        items.add(menuItem(ActivityHiking.ID))
        items.add(menuItem(ActivityRunning.ID))
        items.add(menuItem(ActivityCycling.ID))
        items.add(menuItem(ActivityMountainBiking.ID))
        items.add(menuItem(ActivityEbike.ID))
        items.add(menuItem(ActivityHandbike.ID))
        items.add(menuItem(ActivityScooter.ID))
        items.add(menuItem(ActivityClimbing.ID))
        items.add(menuItem(ActivityInlineSkating.ID))
        items.add(menuItem(ActivitySkateboarding.ID))
        items.add(ActivityMenuItem.header(R.string.activities_winter))
        items.add(menuItem(ActivitySnowshoeing.ID))
        items.add(menuItem(ActivityCrossCountrySkiing.ID))
        items.add(menuItem(ActivityDownhillSkiing.ID))
        items.add(menuItem(ActivitySnowboarding.ID))
        items.add(menuItem(ActivitySkiMountaineering.ID))
        items.add(ActivityMenuItem.header(R.string.activities_water))
        items.add(menuItem(ActivitySwimming.ID))
        items.add(menuItem(ActivityKayaking.ID))
        items.add(menuItem(ActivityRowing.ID))
        items.add(menuItem(ActivityStandUpPaddling.ID))
        items.add(menuItem(ActivityCanoeing.ID))
        items.add(menuItem(ActivitySailing.ID))
        items.add(ActivityMenuItem.header(R.string.activities_various))
        items.add(menuItem(ActivityGliding.ID))
        items.add(menuItem(ActivityHorseRiding.ID))
        items.add(menuItem(ActivityDogCanicross.ID))
        items.add(menuItem(ActivityWheelchair.ID))
        items.add(menuItem(ActivityWorkout.ID))
        items.add(ActivityMenuItem.header(R.string.transportation))
        items.add(menuItem(ActivityTransportCar.ID))
        items.add(menuItem(ActivityTransportCar4x4.ID))
        items.add(menuItem(ActivityTransportMotorcycle.ID))
        items.add(menuItem(ActivityDirtbike.ID))
        items.add(menuItem(ActivityTransportQuadbike.ID))
        items.add(menuItem(ActivityTransportSnowmobile.ID))
        items.add(menuItem(ActivityTransportTruck.ID))
        items.add(menuItem(ActivityTransportPublic.ID))
        items.add(menuItem(ActivityTransportBoat.ID))
        items.add(menuItem(ActivityTransportAirplane.ID))
        items.add(ActivityMenuItem.header(R.string.various))
        items.add(menuItem(ActivityNoActivity.ID))

        return items
    }

    /**
     * Wraps an entry as a menu row carrying its name, icon and the entry itself; an unknown id
     * yields the no-activity row, whose id comes from the resolved entry rather than the argument.
     */
    fun menuItem(id: Int): ActivityMenuItem {
        val item = byId(id)
        return ActivityMenuItem(item.id).apply {
            nameRes = item.nameRes
            iconRes = item.iconRes
            activity = item
        }
    }

    /** Generic interface for sending information about selected activity. */
    interface Listener {
        /** Some activity has been selected. */
        fun onSelected(activity: ActivityItem)
    }
}
