/*
 * Declares FirstBaselineToTopHeight, a LastBaselineToBottomHeight holding a PrecomputedTextSource.
 */
package ui

internal class FirstBaselineToTopHeight(
    private val precomputedText: PrecomputedTextSource,
) : LastBaselineToBottomHeight
