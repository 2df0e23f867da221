package app

import o.AppContext
import o.LocusVersionType
import o.SensorFeature

/**
 * Dashboard fields that the app's variant adds to the built-in ones ([DashboardItems] looks an id
 * up in them after [FieldRegistry]); this build's variant adds none.
 */
object DashboardExtras {

    fun extraFields(): List<SensorFeature> = emptyList()
}

/** The dashboard fields the app's variant adds. */
fun AppContext.extras(): DashboardExtras = DashboardExtras

/** The label and icon of an added dashboard field, by its id. */
object ExtraResolver {

    /** The added field [id], null when the variant adds none of that id. */
    fun find(id: Int): SensorFeature? = AppContext.extras().extraFields().find { it.id() == id }
}

/** A feature of the paid Pro version. */
class ProFeature(val isEnabled: Boolean)

/**
 * The Pro version's features (the Pro track fields of the dashboard): off, as the licence and
 * billing stand-ins answer unpaid.
 */
val LocusVersionType.PRO_FEATURE: ProFeature
    get() = ProFeature(false)
