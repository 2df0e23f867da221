package o

/** The colour helper, under the name the marker styles and colour tables use: the first commit's [ColorUtils]. */
typealias ColorTools = ColorUtils
