/*
 * Builds a fixed registry of log categories once, when the object is first accessed. Each category
 * has a tag prefix, a title and a description, and some also set a public flag or a minimum
 * priority. The init block assigns all is filled last, after every category it lists has been
 * assigned. Categories that leave out public or minPriority take whatever defaults LogCategory
 * declares.
 */
package o

public object LogCategories {
    /**
     * Holds eleven of the twelve categories in a fixed order; dtm is not in it, so code that walks
     * all never reaches dtm.
     */
    public val all: Array<LogCategory>
    public val billing: LogCategory
    public val dtm: LogCategory
    public val fileManager: LogCategory
    public val initialize: LogCategory
    public val initializeMaps: LogCategory
    public val location: LogCategory
    public val mapsCore: LogCategory
    public val mapsTiles: LogCategory
    public val mapsUi: LogCategory
    public val routeCompute: LogCategory
    public val routePlanner: LogCategory
    public val sensorsV2: LogCategory

    init {
        billing = LogCategory(tagPrefix = "BIL-", title = "Billing", desc = "All round billing & purchases")
        dtm = LogCategory(tagPrefix = "DTM-", title = "Dtm data", desc = "Elevation offline data, computation, etc.")
        fileManager = LogCategory(tagPrefix = "FMA-", title = "File manager", desc = "File manager system", `public` = true)
        // Only this category sets minPriority, here to VERBOSE.
        initialize = LogCategory(tagPrefix = "INI-", minPriority = LogLevel.VERBOSE, `public` = true, title = "Initialize", desc = "App core initialization")
        initializeMaps = LogCategory(tagPrefix = "INI-MAP-", title = "Initialize (maps)", desc = "Initialize maps stuff", `public` = true)
        sensorsV2 = LogCategory(tagPrefix = "SE2-", title = "Sensors (V2)", desc = "Logs for the sensor handler V2", `public` = true)
        location = LogCategory(tagPrefix = "LOC-", title = "Location & GNSS", desc = "Logs for GNSS system and location state system", `public` = true)
        mapsCore = LogCategory(tagPrefix = "MAP-CORE-", title = "Maps (core)", desc = "Logs related to work with the base map system", `public` = true)
        // mapsTiles is the one category that passes public = false explicitly.
        mapsTiles = LogCategory(tagPrefix = "MAP-TIL-", title = "Maps (tile handling)", desc = "Maps tile handling system, ...", `public` = false)
        mapsUi = LogCategory(tagPrefix = "MAP-UI-", title = "Maps (UI)", desc = "Maps UI, Quick map switch, ...", `public` = true)
        routeCompute = LogCategory(tagPrefix = "RCO-", title = "Route compute", desc = "Features related to the route compute system")
        routePlanner = LogCategory(tagPrefix = "RPL-", title = "Route planner", desc = "Route planner activity, compute system")
        all = arrayOf(LogCategories.billing, LogCategories.fileManager, LogCategories.initialize, LogCategories.initializeMaps, LogCategories.sensorsV2, LogCategories.location, LogCategories.mapsCore, LogCategories.mapsTiles, LogCategories.mapsUi, LogCategories.routeCompute, LogCategories.routePlanner)
    }
}
