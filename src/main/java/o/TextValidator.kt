package o

/** Checks of texts (empty, blank), under the name many callers use ([StringUtils]). */
typealias TextValidator = StringUtils
