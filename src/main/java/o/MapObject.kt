package o

/**
 * Object drawn on the map.
 */
abstract class MapObject {

    companion object {

        /**
         * Geometry of the map object being worked on now (the one selected on the map), `null`
         * while there is none.
         */
        @Volatile
        @JvmStatic
        var current: Geometry? = null
    }
}
