/*
 * Builds the lists of cells a user can pick for a dashboard or a track-record screen, and resolves
 * each numeric cell id to a title and an icon resource. The two list builders, cells and
 * recordCells, append section headers and cells in a fixed order. Some groups are added only for
 * the DASHBOARD profile, and others only when a config value, a resource boolean, a reflective
 * availability check or PRO_FEATURE allows them. Every cell comes from cell, which tries the
 * built-in fields array, then the extra fields from AppContext, and otherwise assembles a Cell
 * from label and iconRes. Those two functions map hard-coded ids through when blocks and fall back
 * to ExtraResolver and the extra fields.
 */
package app

import o.AppContext
import o.ClassLookup
import o.ConfigLoader
import o.LocusVersionType
import o.ResourceReader
import o.SensorFeature as DashboardField
import o.SpinnerItem as Cell
import o.currentValue

import android.graphics.Color
import android.graphics.drawable.Drawable
import android.os.Process
import android.os.SystemClock
import android.text.TextUtils
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import com.dradenia.locus.core.R as CoreR

object DashboardItems {

    /**
     * Picks the list variant. DASHBOARD adds extra groups and headers in the list builders. In
     * label, TRACK_RECORD changes only the titles of ids 5100 and 5101.
     */
    enum class Profile {
        DASHBOARD,
        TRACK_RECORD
    }

    /**
     * Built-in fields, searched before any hard-coded id in cell, label and iconRes, so a field
     * here overrides a when branch with the same id. The ids are checked for uniqueness while the
     * object initializes. A duplicate throws from the initializer, and on the JVM that surfaces as
     * an ExceptionInInitializerError the first time DashboardItems is touched.
     */
    private val fields: Array<DashboardField> = arrayOf(
        FieldRegistry.Fields.gpsField(),
        FieldRegistry.Fields.optionalGpsField(),
        FieldRegistry.Fields.secondGpsField(),
        FieldRegistry.Fields.verticalAccuracyField(),
        FieldRegistry.Fields.firstDopField(),
        FieldRegistry.Fields.thirdDopField(),
        FieldRegistry.Fields.secondDopField(),
        FieldRegistry.Fields.unlistedField(),
        FieldRegistry.Fields.seventhSensorField(),
        FieldRegistry.Fields.sixthSensorField(),
        FieldRegistry.Fields.secondSensorField(),
        FieldRegistry.Fields.firstSensorField(),
        FieldRegistry.Fields.humidityField(),
        FieldRegistry.Fields.powerMeterField(),
        FieldRegistry.Fields.secondPowerMeterField(),
        FieldRegistry.Fields.thirdSensorField(),
        FieldRegistry.Fields.fourthSensorField(),
        FieldRegistry.Fields.fifthSensorField(),
        FieldRegistry.Fields.firstTrackField(),
        FieldRegistry.Fields.secondTrackField(),
        FieldRegistry.Fields.firstProTrackField(),
        FieldRegistry.Fields.secondProTrackField(),
        FieldRegistry.Fields.thirdProTrackField(),
        FieldRegistry.Fields.fourthProTrackField()
    ).also { validateIds(it) }

    const val VERSION = 8

    /**
     * Compares the number of ids with the number of distinct ids. For ids [1, 2, 2] the sizes are
     * 3 and 2, so it throws, and the message lists every id sorted with its repeats, here "1, 2,
     * 2". An empty array passes.
     */
    fun validateIds(drawables: Array<DashboardField>) {
        val ids = drawables.map { it.id() }
        if (ids.size != ids.toSet().size) {
            throw IllegalArgumentException(
                "Duplicate IDs detected in variables ids: " + ids.sorted().joinToString()
            )
        }
    }

    /**
     * Returns a new list on each call, and the order of the add calls is the display order.
     * Headers are plain entries in the same list, so a cell belongs to the nearest header above
     * it. Every addCell call here uses the two-argument overload, so titles are always built with
     * the DASHBOARD profile and the profile only decides which entries appear.
     */
    fun cells(profile: Profile): List<Cell> {
        val list: MutableList<Cell> = mutableListOf()
        // Ids 1 and 2 come before the first header and exist only in the DASHBOARD variant.
        if (profile == Profile.DASHBOARD) {
            addCell(list, 1)
            addCell(list, 2)
        }
        list.add(Cell.header(CoreR.string.gps))
        if (profile == Profile.DASHBOARD) {
            addCell(list, 1001)
            addCell(list, 1002)
            addCell(list, 1020)
            addCell(list, 1021)
        }
        addCell(list, FieldRegistry.Fields.gpsField().id())
        // The config value is read on every call, so changing the setting changes the next list
        // that is built.
        if (ConfigLoader.supportVariableDepthSetting.currentValue()) {
            addCell(list, FieldRegistry.Fields.optionalGpsField().id())
        }
        addCell(list, FieldRegistry.Fields.secondGpsField().id())
        // Resource booleans are read through ResourceReader on every call and decide whether these
        // optional GPS-quality fields are offered.
        if (ResourceReader.readBool(CoreR.bool.param_dashboard_var_vacc_available)) {
            addCell(list, FieldRegistry.Fields.verticalAccuracyField().id())
        }
        if (ResourceReader.readBool(CoreR.bool.param_dashboard_var_xdop_available)) {
            // The list shows these three in the order first, second, third. The fields array holds
            // them in a different order, which does not matter because lookup is by id.
            addCell(list, FieldRegistry.Fields.firstDopField().id())
            addCell(list, FieldRegistry.Fields.secondDopField().id())
            addCell(list, FieldRegistry.Fields.thirdDopField().id())
        }
        addCell(list, 1100)
        addCell(list, 1101)
        addCell(list, 1102)
        // Availability check resolved by reflection
        val holder = (ClassLookup.find(
            14 - Drawable.resolveOpacity(0, 0),
            (ViewConfiguration.getJumpTapTimeout() shr 16).toChar(),
            TextUtils.lastIndexOf("", '0') + 36
        ) as Class<*>).getField("MediaBrowserCompat\$CustomActionResultReceiver").get(null)
        // Calls a no-argument method on the class returned by ClassLookup.find, with holder as the
        // receiver. Holder is a static field value, read with get(null) from another looked-up
        // class. Exceptions thrown inside a reflective call arrive wrapped, so the catch rethrows
        // the cause when there is one. A caller therefore sees the underlying exception and not
        // InvocationTargetException.
        val provider = try {
            (ClassLookup.find(
                13 - TextUtils.indexOf("", '0'),
                (ViewConfiguration.getMaximumFlingVelocity() shr 16).toChar(),
                35 - Color.red(0)
            ) as Class<*>).getMethod("RemoteActionCompatParcelizer").invoke(holder)
        } catch (e: Throwable) {
            // An exception without a cause, such as a lookup failure or a failed cast, is rethrown
            // as it is.
            throw e.cause ?: e
        }
        // The reflective call on provider must return a Boolean. Any other type fails the cast
        // inside the try, and that exception is rethrown by the same catch.
        val available = try {
            val elapsedRealtime = SystemClock.elapsedRealtime()
            (ClassLookup.find(
                (if (elapsedRealtime < 0L) -1 else if (elapsedRealtime == 0L) 0 else 1) + 11,
                (53181 - ExpandableListView.getPackedPositionType(0L)).toChar(),
                9 - (Process.myPid() shr 22)
            ) as Class<*>).getMethod("MediaBrowserCompat\$CustomActionResultReceiver")
                .invoke(provider) as Boolean
        } catch (e: Throwable) {
            throw e.cause ?: e
        }
        // Pace (1104) is listed only when the reflective check returns true, and it is placed just
        // before slope (1103).
        if (available) {
            addCell(list, 1104)
        }
        addCell(list, 1103)
        // The used and visible satellite counts are DASHBOARD-only, while the all-satellites cell
        // 1015 appears in both profiles.
        if (profile == Profile.DASHBOARD) {
            addCell(list, 1005)
            addCell(list, 1006)
        }
        addCell(list, 1015)
        // Header for miscellaneous values. In TRACK_RECORD it holds only time and the two battery
        // cells.
        list.add(Cell.header(CoreR.string.various))
        if (profile == Profile.DASHBOARD) {
            addCell(list, 1007)
            addCell(list, 1008)
            addCell(list, 1018)
            addCell(list, 1010)
            addCell(list, 1011)
        }
        addCell(list, 1014)
        addCell(list, 1016)
        addCell(list, 1017)
        list.add(Cell.header(CoreR.string.track_record))
        addCell(list, 1202)
        addCell(list, 1203)
        addCell(list, 1204)
        addCell(list, 1207)
        addCell(list, 1208)
        addCell(list, 1205)
        addCell(list, 1206)
        addCell(list, 1210)
        addCell(list, 1211)
        addCell(list, 1212)
        addCell(list, 1213)
        addCell(list, 1214)
        addCell(list, 1215)
        addCell(list, 1216)
        addCell(list, FieldRegistry.Fields.firstTrackField().id())
        addCell(list, FieldRegistry.Fields.secondTrackField().id())
        addCell(list, 1219)
        addCell(list, 1220)
        addCell(list, 1221)
        // The four pro track fields are offered only while PRO_FEATURE is enabled, and they sit
        // before the strides cell 1222.
        if (LocusVersionType.PRO_FEATURE.isEnabled) {
            addCell(list, FieldRegistry.Fields.firstProTrackField().id())
            addCell(list, FieldRegistry.Fields.secondProTrackField().id())
            addCell(list, FieldRegistry.Fields.thirdProTrackField().id())
            addCell(list, FieldRegistry.Fields.fourthProTrackField().id())
        }
        addCell(list, 1222)
        // The map section, header included, exists only for DASHBOARD, so a TRACK_RECORD list goes
        // straight from track record to sensors.
        if (profile == Profile.DASHBOARD) {
            list.add(Cell.header(CoreR.string.map))
            addCell(list, 1301)
            addCell(list, 1302)
            addCell(list, 1303)
            addCell(list, 1308)
            addCell(list, 1309)
        }
        // The guidance section and its header are also DASHBOARD-only. The ids are not in numeric
        // order here (1410 comes before 1405), so the list order follows these calls.
        if (profile == Profile.DASHBOARD) {
            list.add(Cell.header(CoreR.string.guidance))
            addCell(list, 1400)
            addCell(list, 1401)
            addCell(list, 1402)
            addCell(list, 1403)
            addCell(list, 1404)
            addCell(list, 1406)
            addCell(list, 1408)
            addCell(list, 1410)
            addCell(list, 1405)
            addCell(list, 1409)
            addCell(list, 1411)
            addCell(list, 1412)
            addCell(list, 1413)
            addCell(list, 1414)
        }
        // The sensor section ends both variants. Humidity and the two power-meter fields depend on
        // resource booleans read on each call.
        list.add(Cell.header(CoreR.string.sensor))
        addCell(list, FieldRegistry.Fields.firstSensorField().id())
        addCell(list, FieldRegistry.Fields.secondSensorField().id())
        addCell(list, FieldRegistry.Fields.thirdSensorField().id())
        addCell(list, FieldRegistry.Fields.fourthSensorField().id())
        addCell(list, FieldRegistry.Fields.fifthSensorField().id())
        if (ResourceReader.readBool(CoreR.bool.param_support_humidity)) {
            addCell(list, FieldRegistry.Fields.humidityField().id())
        }
        addCell(list, FieldRegistry.Fields.sixthSensorField().id())
        addCell(list, FieldRegistry.Fields.seventhSensorField().id())
        if (ResourceReader.readBool(CoreR.bool.param_support_power_meter_data)) {
            addCell(list, FieldRegistry.Fields.powerMeterField().id())
            addCell(list, FieldRegistry.Fields.secondPowerMeterField().id())
        }
        return list
    }

    /**
     * Builds the record-control list on its own id range (5000s). Unlike cells, it passes profile
     * through for 5100 and 5101, so their titles differ between the two variants. In TRACK_RECORD
     * the list is one header and the two chart cells.
     */
    fun recordCells(profile: Profile): List<Cell> {
        val list: MutableList<Cell> = mutableListOf()
        list.add(Cell.header(CoreR.string.track_record))
        if (profile == Profile.DASHBOARD) {
            addCell(list, 5000)
            addCell(list, 5001)
            addCell(list, 5002)
            addCell(list, 5003)
        }
        addCell(list, 5100, profile)
        addCell(list, 5101, profile)
        // The navigation header with charts 5110 and 5111 is DASHBOARD-only, and their titles do
        // not depend on the profile.
        if (profile == Profile.DASHBOARD) {
            list.add(Cell.header(CoreR.string.navigation))
            addCell(list, 5110)
            addCell(list, 5111)
        }
        return list
    }

    /**
     * Always resolves with DASHBOARD. Only ids 5100 and 5101 have profile-dependent titles, so
     * callers needing the TRACK_RECORD title must use the three-argument overload.
     */
    private fun addCell(list: MutableList<Cell>, id: Int) {
        addCell(list, id, Profile.DASHBOARD)
    }

    /**
     * Appends the resolved cell without checking for duplicates, so calling it twice with one id
     * adds two entries.
     */
    private fun addCell(list: MutableList<Cell>, id: Int, profile: Profile) {
        list.add(cell(id, profile))
    }

    /**
     * Looks up by id in three stages: built-in fields, then the extra fields supplied by
     * AppContext, then a Cell built from the hard-coded title and icon tables. The extra fields
     * are fetched again on every call. An id known nowhere still produces a Cell, titled
     * "T:Missing!" with the var_empty icon, and is never rejected.
     */
    fun cell(id: Int, profile: Profile = Profile.DASHBOARD): Cell {
        // Check the built-in fields first.
        val field = fields.firstOrNull { f -> f.id() == id }
        // A registered field supplies its own complete cell through toCell, so label and iconRes
        // are not consulted for it.
        if (field != null) {
            return field.toCell()
        }
        // Then check the extra fields.
        val extraField = AppContext.extras().extraFields().find { it.id() == id }
        if (extraField != null) {
            return extraField.toCell()
        }
        // The title is requested with empty set to false, so ids with a short and a long form get
        // the long form, such as the coordinates string with the one-line qualifier for 1020.
        return Cell(id).also { v ->
            v.title = label(id, false, profile)
            v.icon = iconRes(id)
        }
    }

    /**
     * Resolves a display title. When empty is true, several ids return a shorter base title
     * instead of the "base (qualifier)" form, and ids 1 and 2 return an empty string. A built-in
     * field's title wins over any hard-coded id, and the title is converted from the field's value
     * with toString.
     */
    @JvmOverloads
    fun label(id: Int, empty: Boolean, profile: Profile = Profile.DASHBOARD): String {
        // First try to resolve via the fields list.
        val f = fields.firstOrNull { it.id() == id }
        if (f != null) return f.title().toString()
        return when (id) {
            // Ids 1 and 2 return an empty string when empty is true, and otherwise their
            // placeholder or text-label strings.
            1 -> if (!empty) ResourceReader.getString(CoreR.string.dashboard_empty_cell) else ""
            2 -> if (!empty) ResourceReader.getString(CoreR.string.text_label) else ""
            1001 -> ResourceReader.getString(CoreR.string.latitude)
            1002 -> ResourceReader.getString(CoreR.string.longitude)
            // Ids 1020 and 1021 share one base title and differ only in the qualifier. The format
            // "%s (%s)" joins them, for example the coordinates string followed by the two-lines
            // string in parentheses for 1021.
            1020 -> if (empty) {
                ResourceReader.getString(CoreR.string.coordinates)
            } else {
                String.format(
                    "%s (%s)",
                    ResourceReader.getString(CoreR.string.coordinates),
                    ResourceReader.getString(CoreR.string.dashboard_coords_one_line)
                )
            }
            1021 -> if (empty) {
                ResourceReader.getString(CoreR.string.coordinates)
            } else {
                String.format(
                    "%s (%s)",
                    ResourceReader.getString(CoreR.string.coordinates),
                    ResourceReader.getString(CoreR.string.dashboard_coords_two_lines)
                )
            }
            // Ids 1005, 1006 and 1015 all collapse to the plain satellites string when empty is
            // true, and differ only in the long form.
            1005 -> ResourceReader.getString(
                if (empty) CoreR.string.satellites else CoreR.string.satellites_used
            )
            1006 -> ResourceReader.getString(
                if (empty) CoreR.string.satellites else CoreR.string.satellites_visible
            )
            1007 -> ResourceReader.getString(CoreR.string.declination)
            1008 -> ResourceReader.getString(CoreR.string.heading)
            1010 -> ResourceReader.getString(CoreR.string.orientation_pitch)
            1011 -> ResourceReader.getString(CoreR.string.roll)
            1012 -> ResourceReader.getString(CoreR.string.coordinates)
            1014 -> ResourceReader.getString(CoreR.string.current_time)
            1015 -> ResourceReader.getString(
                if (empty) CoreR.string.satellites else CoreR.string.satellites_all
            )
            1016 -> ResourceReader.getString(CoreR.string.battery_level)
            1017 -> ResourceReader.getString(CoreR.string.battery_temp)
            1018 -> ResourceReader.getString(CoreR.string.course)
            1100 -> ResourceReader.getString(CoreR.string.gps_fix)
            1101 -> ResourceReader.getString(CoreR.string.speed)
            // Built through String.format, which uses the default locale. With only string
            // arguments the result is simply "A (B)".
            1102 -> String.format(
                "%s (%s)",
                ResourceReader.getString(CoreR.string.speed),
                ResourceReader.getString(CoreR.string.vertical)
            )
            1103 -> ResourceReader.getString(CoreR.string.slope)
            1104 -> ResourceReader.getString(CoreR.string.pace)
            1199 -> ResourceReader.getString(CoreR.string.created)
            // Several track-record totals (1202, 1210, 1212) follow the same rule: the bare name
            // when empty is true, otherwise the name with the all qualifier.
            1202 -> if (empty) {
                ResourceReader.getString(CoreR.string.distance)
            } else {
                String.format(
                    "%s (%s)",
                    ResourceReader.getString(CoreR.string.distance),
                    ResourceReader.getString(CoreR.string.all)
                )
            }
            1203 -> String.format(
                "%s (%s)",
                ResourceReader.getString(CoreR.string.distance),
                ResourceReader.getString(CoreR.string.downhill)
            )
            1204 -> String.format(
                "%s (%s)",
                ResourceReader.getString(CoreR.string.distance),
                ResourceReader.getString(CoreR.string.uphill)
            )
            1205 -> ResourceReader.getString(CoreR.string.min_altitude)
            1206 -> ResourceReader.getString(CoreR.string.max_altitude)
            1207 -> ResourceReader.getString(CoreR.string.var_elevation_downhill)
            1208 -> ResourceReader.getString(CoreR.string.var_elevation_uphill)
            1210 -> if (empty) {
                ResourceReader.getString(CoreR.string.track_time)
            } else {
                String.format(
                    "%s (%s)",
                    ResourceReader.getString(CoreR.string.track_time),
                    ResourceReader.getString(CoreR.string.all)
                )
            }
            1211 -> String.format(
                "%s (%s)",
                ResourceReader.getString(CoreR.string.track_time),
                ResourceReader.getString(CoreR.string.movement)
            )
            1212 -> if (empty) {
                ResourceReader.getString(CoreR.string.average_speed)
            } else {
                String.format(
                    "%s (%s)",
                    ResourceReader.getString(CoreR.string.average_speed),
                    ResourceReader.getString(CoreR.string.all)
                )
            }
            // Unlike 1212, this id always shows the qualified form, and its base is the
            // moving-average string and not the plain average-speed string.
            1213 -> String.format(
                "%s (%s)",
                ResourceReader.getString(CoreR.string.average_moving_speed),
                ResourceReader.getString(CoreR.string.movement)
            )
            1214 -> ResourceReader.getString(CoreR.string.max_speed)
            1215 -> ResourceReader.getString(CoreR.string.points_count)
            1216 -> ResourceReader.getString(CoreR.string.pace)
            1219 -> ResourceReader.getString(CoreR.string.energy_burned)
            1220 -> ResourceReader.getString(CoreR.string.cadence_avg)
            1221 -> ResourceReader.getString(CoreR.string.cadence_max)
            1222 -> ResourceReader.getString(CoreR.string.strides_label)
            1223 -> ResourceReader.getString(CoreR.string.area)
            1224 -> ResourceReader.getString(CoreR.string.finished)
            1252 -> ResourceReader.getString(CoreR.string.var_distance_interval)
            1260 -> ResourceReader.getString(CoreR.string.var_time_interval)
            1262 -> ResourceReader.getString(CoreR.string.var_speed_avg_interval)
            1266 -> ResourceReader.getString(CoreR.string.var_pace_interval)
            1267 -> ResourceReader.getString(CoreR.string.var_heart_rate_avg_interval)
            1268 -> ResourceReader.getString(CoreR.string.var_cadence_avg_interval)
            1269 -> ResourceReader.getString(CoreR.string.var_elevation_downhill_interval)
            1270 -> ResourceReader.getString(CoreR.string.var_elevation_uphill_interval)
            1301 -> String.format(
                "%s (%s)",
                ResourceReader.getString(CoreR.string.latitude),
                ResourceReader.getString(CoreR.string.map)
            )
            1302 -> String.format(
                "%s (%s)",
                ResourceReader.getString(CoreR.string.longitude),
                ResourceReader.getString(CoreR.string.map)
            )
            1303 -> ResourceReader.getString(CoreR.string.rotate_map_angle)
            1308 -> ResourceReader.getString(CoreR.string.zoom)
            1309 -> ResourceReader.getString(CoreR.string.distance_to_gps)
            1400 -> ResourceReader.getString(CoreR.string.name)
            1401 -> String.format(
                "%s (%s)",
                ResourceReader.getString(CoreR.string.latitude),
                ResourceReader.getString(CoreR.string.point)
            )
            1402 -> String.format(
                "%s (%s)",
                ResourceReader.getString(CoreR.string.longitude),
                ResourceReader.getString(CoreR.string.point)
            )
            1403 -> String.format(
                "%s (%s)",
                ResourceReader.getString(CoreR.string.altitude),
                ResourceReader.getString(CoreR.string.point)
            )
            1404 -> ResourceReader.getString(CoreR.string.distance)
            1405 -> ResourceReader.getString(CoreR.string.distance_to_target)
            1406 -> ResourceReader.getString(CoreR.string.azimuth)
            1408 -> ResourceReader.getString(CoreR.string.time_to_next_waypoint)
            1409 -> ResourceReader.getString(CoreR.string.time_to_target)
            1410 -> ResourceReader.getString(CoreR.string.distance_from_start)
            1411 -> ResourceReader.getString(CoreR.string.time_of_arrival)
            1412 -> ResourceReader.getString(CoreR.string.guidance_next_via_name)
            1413 -> ResourceReader.getString(CoreR.string.guidance_next_via_dist)
            1414 -> ResourceReader.getString(CoreR.string.guidance_next_via_time)
            5000 -> ResourceReader.getString(CoreR.string.start)
            5001 -> ResourceReader.getString(CoreR.string.stop)
            5002 -> ResourceReader.getString(CoreR.string.pause)
            5003 -> ResourceReader.getString(CoreR.string.add_new_point)
            // The only profile-dependent titles. TRACK_RECORD gives the chart string followed by
            // the altitude string in parentheses (the speed string for 5101), while DASHBOARD
            // gives the chart string followed by " (1)" or " (2)".
            5100 -> if (profile == Profile.TRACK_RECORD) {
                ResourceReader.getString(CoreR.string.chart) + " (" + ResourceReader.getString(
                    CoreR.string.altitude
                ) + ")"
            } else {
                ResourceReader.getString(CoreR.string.chart) + " (1)"
            }

            5101 -> if (profile == Profile.TRACK_RECORD) {
                ResourceReader.getString(CoreR.string.chart) + " (" + ResourceReader.getString(
                    CoreR.string.speed
                ) + ")"
            } else {
                ResourceReader.getString(CoreR.string.chart) + " (2)"
            }

            // These always use the numbered form, whatever profile is passed.
            5110 -> ResourceReader.getString(CoreR.string.chart) + " (1)"
            5111 -> ResourceReader.getString(CoreR.string.chart) + " (2)"
            else -> {
                // Check if extra-registered label exists.
                val extra = ExtraResolver.find(id)
                // An entry from ExtraResolver takes precedence over the extra fields of AppContext
                // here. That differs from cell, where AppContext's extra fields are checked before
                // these tables are reached.
                if (extra != null) {
                    return extra.label().toString()
                }
                // Last resort: scan the built-in and the extra fields.
                if (fields.find { it.id() == id } != null) {
                    // When nothing matches, the literal "T:Missing!" is returned instead of
                    // throwing, so an unknown id still renders with a visible placeholder title.
                    fields.find { it.id() == id }!!.title().toString()
                } else if (AppContext.extras().extraFields().find { it.id() == id } != null) {
                    AppContext.extras().extraFields().find { it.id() == id }!!.title().toString()
                } else {
                    "T:Missing!"
                }
            }
        }
    }

    /**
     * Returns a drawable resource id using the same precedence as label: built-in field, then the
     * hard-coded table, then ExtraResolver, then AppContext's extra fields. There is no profile
     * parameter because no icon depends on the profile.
     */
    fun iconRes(id: Int): Int {
        // First try to resolve via the fields list.
        val f = fields.firstOrNull { it.id() == id }
        if (f != null) return f.iconRes()
        return when (id) {
            // var_empty serves both as the icon for the empty cell (1) and as the fallback for
            // unknown ids, so an unknown id looks like an empty cell.
            1 -> CoreR.drawable.var_empty
            2 -> CoreR.drawable.ic_symbol_text
            1001 -> CoreR.drawable.ic_symbol_latitude
            1002 -> CoreR.drawable.ic_symbol_longitude
            1020 -> CoreR.drawable.ic_symbol_text
            1021 -> CoreR.drawable.ic_symbol_text
            1005 -> CoreR.drawable.ic_symbol_satellites
            1006 -> CoreR.drawable.ic_symbol_satellites
            1007 -> CoreR.drawable.ic_symbol_declination
            1008 -> CoreR.drawable.ic_symbol_bearing
            1010 -> CoreR.drawable.ic_symbol_angle_sensor
            1011 -> CoreR.drawable.ic_symbol_angle_sensor
            1012 -> CoreR.drawable.var_empty
            1014 -> CoreR.drawable.ic_symbol_time
            1015 -> CoreR.drawable.ic_symbol_satellites
            1016 -> CoreR.drawable.ic_symbol_battery
            1017 -> CoreR.drawable.ic_symbol_battery_temp
            1018 -> CoreR.drawable.ic_symbol_bearing
            1100 -> CoreR.drawable.ic_symbol_last_gps_fix
            1101 -> CoreR.drawable.ic_symbol_speed
            1102 -> CoreR.drawable.ic_symbol_speed_ele
            1103 -> CoreR.drawable.ic_symbol_slope
            1104 -> CoreR.drawable.ic_symbol_cadence
            1199 -> CoreR.drawable.ic_calendar
            1202 -> CoreR.drawable.ic_symbol_distance
            1203 -> CoreR.drawable.ic_symbol_distance_down
            1204 -> CoreR.drawable.ic_symbol_distance_up
            1205 -> CoreR.drawable.ic_symbol_altitude_min
            1206 -> CoreR.drawable.ic_symbol_altitude_max
            1207 -> CoreR.drawable.ic_symbol_elevation_down
            1208 -> CoreR.drawable.ic_symbol_elevation_up
            1210 -> CoreR.drawable.ic_symbol_track_time
            1211 -> CoreR.drawable.ic_symbol_track_time_move
            1212 -> CoreR.drawable.ic_symbol_speed_avg
            1213 -> CoreR.drawable.ic_symbol_speed_avg_move
            1214 -> CoreR.drawable.ic_symbol_speed_max
            1215 -> CoreR.drawable.ic_symbol_points
            1216 -> CoreR.drawable.ic_symbol_cadence
            1219 -> CoreR.drawable.ic_symbol_energy
            1220 -> CoreR.drawable.ic_symbol_cadence_avg
            1221 -> CoreR.drawable.ic_symbol_cadence_max
            1222 -> CoreR.drawable.ic_symbol_steps
            1223 -> CoreR.drawable.ic_compute_area
            1224 -> CoreR.drawable.ic_calendar
            1252 -> CoreR.drawable.ic_symbol_distance
            1260 -> CoreR.drawable.ic_symbol_track_time
            1262 -> CoreR.drawable.ic_symbol_speed_avg
            1266 -> CoreR.drawable.ic_symbol_cadence
            1267 -> CoreR.drawable.ic_symbol_heart_avg
            1268 -> CoreR.drawable.ic_symbol_cadence
            1269 -> CoreR.drawable.ic_symbol_elevation_down
            1270 -> CoreR.drawable.ic_symbol_elevation_up
            1301 -> CoreR.drawable.ic_symbol_latitude
            1302 -> CoreR.drawable.ic_symbol_longitude
            1303 -> CoreR.drawable.ic_symbol_angle
            1308 -> CoreR.drawable.ic_symbol_map_scale
            1309 -> CoreR.drawable.ic_symbol_distance
            1400 -> CoreR.drawable.ic_symbol_text
            1401 -> CoreR.drawable.ic_symbol_wpt_latitude
            1402 -> CoreR.drawable.ic_symbol_wpt_longitude
            1403 -> CoreR.drawable.ic_symbol_wpt_altitude
            1404 -> CoreR.drawable.ic_symbol_wpt_distance_fly
            1405 -> CoreR.drawable.ic_symbol_distance_to_end
            1406 -> CoreR.drawable.ic_symbol_azimuth
            1408 -> CoreR.drawable.ic_symbol_wpt_time
            1409 -> CoreR.drawable.ic_symbol_time
            1410 -> CoreR.drawable.ic_symbol_distance_to_start
            1411 -> CoreR.drawable.ic_symbol_time
            1412 -> CoreR.drawable.ic_symbol_text
            1413 -> CoreR.drawable.ic_symbol_wpt_distance
            1414 -> CoreR.drawable.ic_symbol_wpt_time
            5000 -> CoreR.drawable.ic_text_record
            5001 -> CoreR.drawable.ic_text_stop
            5002 -> CoreR.drawable.ic_text_pause
            5003 -> CoreR.drawable.ic_point_add_to_track
            // All four chart ids share one icon, even though their titles differ.
            5100, 5101, 5110, 5111 -> CoreR.drawable.ic_chart_type
            else -> {
                // Check if extra-registered icon exists.
                val extra = ExtraResolver.find(id)
                // An ExtraResolver entry returns its icon directly, matching the precedence used
                // for titles in label.
                if (extra != null) {
                    return extra.iconRes()
                }
                // Last resort: scan the built-in and the extra fields.
                if (fields.find { it.id() == id } != null) {
                    fields.find { it.id() == id }!!.iconRes()
                } else if (AppContext.extras().extraFields().find { it.id() == id } != null) {
                    AppContext.extras().extraFields().find { it.id() == id }!!.iconRes()
                } else {
                    // An id found nowhere gets the empty-cell icon instead of an error, paired
                    // with the "T:Missing!" title from label.
                    CoreR.drawable.var_empty
                }
            }
        }
    }
}
