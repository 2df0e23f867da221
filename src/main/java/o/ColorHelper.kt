package o

/** The colour helper, under the name these callers use: the first commit's [ColorUtils]. */
typealias ColorHelper = ColorUtils
