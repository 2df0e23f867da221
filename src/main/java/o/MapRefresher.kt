package o

/**
 * Asks the views of the map to refresh, under the name the map controller uses
 * ([app.MapManager]: its listeners refresh the map content).
 */
typealias MapRefresher = app.MapManager
