package o

import common.AppHolder

/** Setting of the map's rotation (on, off), as the app's holder gives it. */
val AppHolder.mapRotation: MapRotationPreference
    get() = PrefsRegistry.mapRotation
