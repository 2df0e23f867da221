/*
 * Each call builds a new ScaleLockPreference titled with lock_zoom and the _empty description
 * string.
 */
package o

import com.dradenia.locus.core.R

internal val scaleLockFactory: () -> ScaleLockPreference =
    { ScaleLockPreference(R.string.lock_zoom, R.string._empty) }
