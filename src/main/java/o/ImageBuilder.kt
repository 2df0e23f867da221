package o

/** Icons of the main screen's toolbar are built by [IconFactory], also named ImageBuilder. */
typealias ImageBuilder = IconFactory
