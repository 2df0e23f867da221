package o

public object LogCategories {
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
        billing = LogCategory(tag = "BIL-", title = "Billing", detail = "All round billing & purchases")
        dtm = LogCategory(tag = "DTM-", title = "Dtm data", detail = "Elevation offline data, computation, etc.")
        fileManager = LogCategory(tag = "FMA-", title = "File manager", detail = "File manager system", anyTrue = true)
        // Only initialize overrides minLevel, lowering it to VERBOSE.
        initialize = LogCategory(tag = "INI-", minLevel = LogLevel.VERBOSE, anyTrue = true, title = "Initialize", detail = "App core initialization")
        initializeMaps = LogCategory(tag = "INI-MAP-", title = "Initialize (maps)", detail = "Initialize maps stuff", anyTrue = true)
        sensorsV2 = LogCategory(tag = "SE2-", title = "Sensors (V2)", detail = "Logs for the sensor handler V2", anyTrue = true)
        location = LogCategory(tag = "LOC-", title = "Location & GNSS", detail = "Logs for GNSS system and location state system", anyTrue = true)
        mapsCore = LogCategory(tag = "MAP-CORE-", title = "Maps (core)", detail = "Logs related to work with the base map system", anyTrue = true)
        // Only mapsTiles sets anyTrue to false. billing, dtm, routeCompute and routePlanner use
        // the LogCategory default.
        mapsTiles = LogCategory(tag = "MAP-TIL-", title = "Maps (tile handling)", detail = "Maps tile handling system, ...", anyTrue = false)
        mapsUi = LogCategory(tag = "MAP-UI-", title = "Maps (UI)", detail = "Maps UI, Quick map switch, ...", anyTrue = true)
        routeCompute = LogCategory(tag = "RCO-", title = "Route compute", detail = "Features related to the route compute system")
        routePlanner = LogCategory(tag = "RPL-", title = "Route planner", detail = "Route planner activity, compute system")
        // This must run after every property above is assigned, or it would read unset values. dtm
        // is left out, so iterating all never yields it.
        all = arrayOf(LogCategories.billing, LogCategories.fileManager, LogCategories.initialize, LogCategories.initializeMaps, LogCategories.sensorsV2, LogCategories.location, LogCategories.mapsCore, LogCategories.mapsTiles, LogCategories.mapsUi, LogCategories.routeCompute, LogCategories.routePlanner)
    }
}
