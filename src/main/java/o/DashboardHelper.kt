package o

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * Dashboard items of the GNSS screen: each [DashboardItemView] shows one value of the location,
 * known by its type id ([DashboardItemView.valueId], the ids of [common.UnitFormatters] and 1101
 * speed, 1015 satellites, 1100 GNSS time).
 */
object DashboardHelper {

    /** The item shows the value of [typeId]; no value yet. */
    @JvmStatic
    fun setup(view: DashboardItemView, typeId: Int) {
        view.valueId = typeId
        view.setValue(DashboardValueFactory.NO_VALUE)
    }

    /** Show [text] (the [value] it was made of is not shown). */
    @JvmStatic
    fun setValue(view: DashboardItemView, value: Double, text: CharSequence) {
        view.setValue(text)
    }

    /** Show the duration [durationMs] as hours, minutes and seconds; 0 is no time. */
    @JvmStatic
    fun setDuration(view: DashboardItemView, durationMs: Long) {
        if (durationMs <= 0L) {
            view.setValue(DashboardValueFactory.NO_VALUE)
            return
        }
        val s = durationMs / 1000L
        view.setValue(String.format(Locale.getDefault(), "%d:%02d:%02d", s / 3600L, s / 60L % 60L, s % 60L))
    }

    /** Show the magnetic declination [degrees] ([withSign]: with + for east). */
    @JvmStatic
    fun setDeclination(view: DashboardItemView, degrees: Float, withSign: Boolean) {
        view.setValue(String.format(Locale.getDefault(), if (withSign) "%+.1f\u00b0" else "%.1f\u00b0", degrees))
    }

    /** Show the item's value ([DashboardItemView.valueId]) of [location]. */
    @JvmStatic
    fun setLocationValue(view: DashboardItemView, location: Location2?) {
        view.setValue(if (location == null) DashboardValueFactory.NO_VALUE else DashboardUpdater.format(view.valueId, location))
    }

    /** Show the time [time] (ms since 1970) as hours, minutes and seconds ([withSeconds]); 0 is no time. */
    @JvmStatic
    fun setTime(view: DashboardItemView, time: Long, withSeconds: Boolean) {
        if (time <= 0L) {
            view.setValue(DashboardValueFactory.NO_VALUE)
            return
        }
        val pattern = if (withSeconds) "HH:mm:ss" else "HH:mm"
        view.setValue(SimpleDateFormat(pattern, Locale.getDefault()).format(Date(time)))
    }
}

/** Fills the dashboard items with the values of a location. */
object DashboardUpdater {

    /** Each item of [items] shows its value ([DashboardItemView.valueId]) of [location]. */
    @JvmStatic
    fun refresh(items: LruTileMap<DashboardItemView>, location: Location2?) {
        for (i in 0 until items.size()) {
            val view = items.valueAt(i)
            view.setValue(if (location == null) DashboardValueFactory.NO_VALUE else format(view.valueId, location))
        }
    }

    /** Text of the value [typeId] of [loc]. */
    @JvmStatic
    fun format(typeId: Int, loc: Location2): String {
        val units = common.UnitFormatters
        return when (typeId) {
            units.ALTITUDE, units.ALTITUDE_SYSTEM ->
                if (loc.hasAltitude) DisplayFormatter.altitudeFormat.format(loc.altitude, true) else DashboardValueFactory.NO_VALUE
            1101 -> if (loc.hasSpeed) String.format(Locale.getDefault(), "%.1f km/h", loc.speed * 3.6f) else DashboardValueFactory.NO_VALUE
            units.ACCURACY_HORIZONTAL -> if (loc.accuracy > 0f) units.length.format(loc.accuracy.toDouble()) else DashboardValueFactory.NO_VALUE
            units.ACCURACY_VERTICAL -> if (loc.accuracyAlt > 0f) units.length.format(loc.accuracyAlt.toDouble()) else DashboardValueFactory.NO_VALUE
            units.HDOP -> dop(loc.dopH)
            units.VDOP -> dop(loc.dopV)
            units.PDOP -> dop(loc.dop)
            units.GNSS_MODE -> if (loc.fixQuality > 0) loc.fixQuality.toString() else DashboardValueFactory.NO_VALUE
            1015 -> if (loc.satellites > 0) loc.satellites.toString() else DashboardValueFactory.NO_VALUE
            else -> DashboardValueFactory.NO_VALUE
        }
    }

    private fun dop(value: Float): String =
        if (value > 0f) String.format(Locale.getDefault(), "%.1f", value) else DashboardValueFactory.NO_VALUE
}

/** The location the dashboard items show: the last one of the location tracker. */
object DashboardSource {

    @JvmStatic
    fun getData(): Location2? = LocationTracker.lastLocationOrNull()
}
