package ui

/**
 * Source of the precomputed text that a [FirstBaselineToTopHeight] holds.
 */
internal interface PrecomputedTextSource
