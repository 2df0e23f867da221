package o

/** The first-commit callers' name for [NumberParser]. */
internal typealias IntParser = NumberParser
