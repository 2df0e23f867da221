package o

import java.util.concurrent.ConcurrentHashMap

/**
 * Custom tile maps: maps set up with a description of their own, which the map label shows in
 * place of the file's (by the map's [MapSource.mapId]).
 */
object CustomMapRegistry {

    /** How a custom map is described. */
    class Config(private val description: CharSequence) {
        fun description(): CharSequence = description
    }

    private val configs = ConcurrentHashMap<String, Config>()

    /** Sets [source] up as a custom map described by [description]. */
    fun register(source: MapSource, description: CharSequence) {
        configs[source.mapId] = Config(description)
    }

    /** Set-up of [source] as a custom map, `null` for a map that is not one. */
    fun configFor(source: MapSource): Config? = configs[source.mapId]
}
