package o

/** The coordinate systems the app formats coordinates in (see [CoordinateProjections]). */
fun AppContext.coordinateSystems(): CoordinateProjections = CoordinateProjections.INSTANCE
