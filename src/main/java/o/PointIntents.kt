package o

import android.app.Activity
import android.content.Context
import android.content.Intent
import app.Logger4

object PointIntents {
	fun returnLocation(activity: Activity, name: String?, location: Location2) {
		val intent = Intent()
		// Null or blank names are left out entirely, so readers never get an empty name extra.
		if (name != null && !name.isBlank()) {
			intent.putExtra("INTENT_EXTRA_NAME", name)
		}
		intent.putExtra("INTENT_EXTRA_LOCATION", location.getAsBytes())
		activity.setResult(Activity.RESULT_OK, intent)
		activity.finish()
	}

	fun getItemId(intent: Intent): Long {
		return intent.getLongExtra("INTENT_EXTRA_ITEM_ID", -1)
	}

	fun getLocation(intent: Intent, intentKey: String): Location2? {
		if (intent.hasExtra(intentKey)) {
			val location = Location2()
			val data = intent.getByteArrayExtra(intentKey)
			location.read(data!!)
			return location
		}
		return null
	}

	/** The point that [intent] sends (as [getPoint]) as a point of the map, null if none. */
	@Throws(locus.api.android.utils.exceptions.RequiredVersionMissingException::class)
	fun write(context: Context, intent: Intent): Track? =
		getPoint(context, intent)?.let { Track(it.name, TrackPoint(it.location)) }

	/** Puts the point [point] into [intent]. */
	fun write(intent: Intent, point: Track) {
		intent.putExtra("INTENT_EXTRA_POINT", point.toBytes())
	}

	fun putPoint(intent: Intent, point: ProfileRecord) {
		intent.putExtra("INTENT_EXTRA_POINT", point.getAsBytes())
	}

	@Throws(locus.api.android.utils.exceptions.RequiredVersionMissingException::class)
	fun getPoint(context: Context, intent: Intent): ProfileRecord? {
		try {
			// a stored item is loaded first, the serialized point is the fallback
			val itemId = getItemId(intent)
			// A missing item id defaults to -1, so negative ids skip the stored lookup.
			if (itemId >= 0) {
				val tableIndex = IntentResolver.resolve(context, intent)
				// If no table resolves, this falls through to the serialized point.
				if (tableIndex != null) {
					return PointLoader.read(context, tableIndex, itemId)
				}
			}
			if (intent.hasExtra("INTENT_EXTRA_POINT")) {
				val point = ProfileRecord()
				val data = intent.getByteArrayExtra("INTENT_EXTRA_POINT")
				point.read(data!!)
				return point
			}
		} catch (e: Exception) {
			val logger = LogCategory.default
			if (logger.minPriority.priority <= LogLevel.ERROR.priority) {
				val tag = LogFormatter.format(logger, "ResponseHelper")
				Logger4.e(e, tag, "getPointFromIntent($intent)")
			}
		}
		return null
	}

	/** Hand [location] named [name] back to the screen that asked for a location, as [returnLocation]. */
	fun sendLocation(activity: Activity, name: String?, location: Location2) = returnLocation(activity, name, location)
}
