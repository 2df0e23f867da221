package o

/**
 * Known device limits the app works around.
 */
object DeviceQuirks {

    /** Huawei's power manager stops apps that hold a wake lock, so none is taken there. */
    const val wakeLockRestricted = true

    /** No Huawei device is known to allow the wake lock. */
    const val wakeLockAllowed = false
}
