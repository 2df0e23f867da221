package o

/**
 * Texts of the application's resources, under the name the map code uses ([ResourceUtils]).
 */
typealias TextRes = ResourceUtils
