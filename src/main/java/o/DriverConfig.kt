package o

/**
 * State of the points database driver.
 */
object DriverConfig {

    /**
     * Flags an opening of the database raises for the code that opened it.
     */
    class Settings {
        /** Set when the stored data needs its items upgraded after the schema upgrade. */
        var requiresUpgrade: Boolean = false
    }
}
