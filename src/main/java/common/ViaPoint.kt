package common

import android.content.Intent
import android.os.Bundle
import o.Location2

/**
 * One point of a navigation on the navigate-to screen: its kind [id] (10104 the GPS position,
 * 10105 the map's centre, others a picked place), its [name] and [location].
 */
class ViaPoint(val id: Int, val name: String, val location: Location2?) {

    /** A point named by any text (as the navigation's openers name it). */
    constructor(id: Int, name: CharSequence, location: Location2?) : this(id, name.toString(), location)

    /** Kind of the point (as [id]). */
    fun id(): Int = id

    /** Stores the point in [bundle] as the [index]-th point of a navigation. */
    fun saveToBundle(bundle: Bundle, index: Int) {
        bundle.putInt(KEY_ID + index, id)
        bundle.putString(KEY_NAME + index, name)
        location?.let { bundle.putByteArray(KEY_LOCATION + index, it.getAsBytes()) }
    }

    /** Stores the point in [intent] as the [index]-th point of a navigation. */
    fun putInto(intent: Intent, index: Int) {
        intent.putExtra(KEY_ID + index, id)
        intent.putExtra(KEY_NAME + index, name)
        location?.let { intent.putExtra(KEY_LOCATION + index, it.getAsBytes()) }
    }

    companion object {
        private const val KEY_ID = "EXTRA_VP_ID_"
        private const val KEY_NAME = "EXTRA_VP_NAME_"
        private const val KEY_LOCATION = "EXTRA_VP_LOC_"

        private fun location(bytes: ByteArray?): Location2? =
            bytes?.let { Location2().apply { deserialize(it) } }

        /** The [index]-th point stored in [bundle] by [saveToBundle]. */
        @JvmStatic
        fun fromBundle(bundle: Bundle, index: Int): ViaPoint = ViaPoint(
            bundle.getInt(KEY_ID + index), bundle.getString(KEY_NAME + index) ?: "",
            location(bundle.getByteArray(KEY_LOCATION + index)))

        /** The [index]-th point stored in [intent] by [putInto]. */
        @JvmStatic
        fun fromIntent(intent: Intent, index: Int): ViaPoint = ViaPoint(
            intent.getIntExtra(KEY_ID + index, 0), intent.getStringExtra(KEY_NAME + index) ?: "",
            location(intent.getByteArrayExtra(KEY_LOCATION + index)))
    }
}

/** The route type chosen on a location panel: its [position] among the panel's types. */
class RouteTypeEvent(val position: Int)
