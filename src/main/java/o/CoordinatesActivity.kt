package o

/**
 * Screen that hosts a coordinates panel ([CoordinatesPanel] takes an [AppActivity]).
 */
typealias CoordinatesActivity = AppActivity
