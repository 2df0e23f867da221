package o

/** Checks of texts (empty, blank); the same checks as [StringUtils]. */
typealias TextChecks = StringUtils
