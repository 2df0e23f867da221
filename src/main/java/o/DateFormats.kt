package o

import java.text.SimpleDateFormat
import java.util.Locale

/**
 * Predefined date/time format instances.
 */
object DateFormats {

    // DATE TIME FORMAT

    /**
     * Simple date/time format.
     */
    val dateTimeFormat = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.ROOT)

    /**
     * Simple date format.
     */
    val dateFormat = SimpleDateFormat("yyyyMMdd", Locale.ROOT)

    // CONSTANTS

    /**
     * Type of point data.
     */
    enum class CoordType(val value: Int) {
        /**
         * Undefined format.
         */
        UNDEFINED(0),

        /**
         * Two dimensional point (x,y).
         */
        XY(2),

        /**
         * Three dimensional point (x,y,m).
         */
        XYM(3),

        /**
         * Four dimensional point (x,y,m,z).
         */
        XYMZ(4),

        /**
         * Four dimensional point (x,y,z,m).
         */
        XYZM(4),

        /**
         * Three dimensional point (x,y,z).
         */
        XYZ(3);
    }

    const val VERSION = 8

    /** Format of the default name of a backup file. */
    val backupNameFormat = SimpleDateFormat("yyyy-MM-dd_HH-mm-ss", Locale.ROOT)
}
