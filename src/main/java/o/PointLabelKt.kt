package o

import com.dradenia.locus.core.R

/**
 * Get label for given [RoutePoint].
 */
fun RoutePoint.getLabel(): String {
    var label = name
    // The address lookup runs only for an unnamed point with a valid location; a null or blank
    // address leaves the empty name.
    if (label.isEmpty() && PointUtils.isValid(location)) {
        // we don't have name, get label from address
        label = AddressConverter.convert(location, 2)
            ?.takeIf { it.isNotBlank() } ?: name
    }

    // return label
    return label
}

/**
 * Apply defaults to RoutePoint
 */
fun RoutePoint.applyDefaults() {
    defaultsApplied = true
    if (name.isBlank()) {
        name = ResourceHelper.getString(R.string.via_point)
    }

    // A null or blank address returns early and leaves the description blank. The flag and name
    // are already set by then.
    if (title.isBlank()) {
        val string = AddressConverter.convert(location, 3)
            ?.takeIf { it.isNotBlank() } ?: return
        title = string
    }
}
