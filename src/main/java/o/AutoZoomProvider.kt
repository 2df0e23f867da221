/*
 * Builds and returns a new PrefAutoZoom instance, typed as Any, on each call.
 */
package o

import com.dradenia.locus.settings.dialogs.PrefAutoZoom

internal fun init_AutoZoom(): Any {
	return PrefAutoZoom()
}
