package o

/**
 * Events that the licence model ([LicenseViewModel]) sends to its screen.
 */
sealed class LicenseEvents {

    /** A licence key was activated. */
    object Activated : LicenseEvents()
}
