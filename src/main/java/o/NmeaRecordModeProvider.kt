/*
 * Builds the NMEA recording mode setting from resources, then gets a value through reflection and
 * attaches it to the setting before returning it. ClassResolver gives two classes; a static field
 * of the first supplies the receiver for a no-argument method on the second.
 */
package o

import android.view.KeyEvent
import android.view.ViewConfiguration
import com.dradenia.locus.core.R

/**
 * Preference for setting NMEA recording mode.
 */
internal fun init_NmeaRecordMode(): Any {
	val preference = NmeaRecordModePreference(
			R.string.pref_gps_record_nmea,
			R.string.pref_gps_record_nmea_desc,
			ResourceHelper.getString(R.string.KEY_S_GPS_RECORD_NMEA),
			ResourceHelper.getInt(R.integer.DEFAULT_GPS_RECORD_NMEA).toString()
	)

	// value is obtained from a class that is loaded and invoked by reflection
	val holder = (ClassResolver.resolve(14 - (ViewConfiguration.getEdgeSlop() shr 16),
			(ViewConfiguration.getFadingEdgeLength() shr 16).toChar(),
			35 - KeyEvent.normalizeMetaState(0)) as Class<*>)
			.getField("MediaBrowserCompat\$CustomActionResultReceiver").get(null)
	// When the reflective call fails, the wrapped cause is rethrown if there is one, so callers
	// see the underlying error and not the reflection wrapper.
	val value = try {
		(ClassResolver.resolve(KeyEvent.keyCodeFromString("") + 14,
				KeyEvent.normalizeMetaState(0).toChar(),
				(ViewConfiguration.getDoubleTapTimeout() shr 16) + 35) as Class<*>)
				.getMethod("MediaBrowserCompat\$CustomActionResultReceiver").invoke(holder)
	} catch (e: Throwable) {
		throw e.cause ?: e
	}
	// Attach runs before the return, so callers always get the setting with the resolved value
	// already attached.
	preference.attach(value)
	return preference
}
