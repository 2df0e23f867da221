package app

/** Checks of texts (empty, blank); the same checks as [o.StringUtils]. */
typealias TextChecks = o.StringUtils
