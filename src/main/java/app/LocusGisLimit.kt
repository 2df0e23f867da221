/*
 * Holds three count limits: projects, map layers and data layers.
 */
package app

data class LocusGisLimit (
    val maxProjects: Int,
    val maxMapLayers: Int,
    val maxDataLayers: Int
)
