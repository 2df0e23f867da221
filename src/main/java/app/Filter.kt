package app

/**
 * Filter of a [SensorHandler]'s data; the default one lets all data through.
 */
open class Filter
