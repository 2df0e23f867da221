/*
 * Each call returns a new MapThemeManager, so no instance is shared between calls.
 */
package o

internal val mapThemeManagerFactory: () -> MapThemeManager = { MapThemeManager() }
