package common

/** The app's core objects ([o.AppContext]: guidance, main map ...), under the name some settings use. */
typealias A = o.AppContext
