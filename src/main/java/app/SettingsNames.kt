package app

/** Builder of icons from drawable resources ([o.IconFactory]), under the name some settings use. */
typealias IconLoader = o.IconFactory

/** Activity that follows the orientation lock of the map screen: the main (map) screen. */
typealias OrientationAwareActivity = o.MainActivityHost
