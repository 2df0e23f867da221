package o

/**
 * Switcher of a screen part between its content, loading and an info panel, under the name the
 * tasks queue dialog uses.
 */
typealias ViewStateSwitcher = LoadingSwitcher
