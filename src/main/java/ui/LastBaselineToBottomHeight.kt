package ui

/**
 * Declares no members; [FirstBaselineToTopHeight] implements it.
 */
internal interface LastBaselineToBottomHeight
