/*
 * Enum with two vertical positions; BOTTOM has ordinal 0 and CENTER has ordinal 1.
 */
package ui

public enum class VerticalPlacement {
    BOTTOM, CENTER,
}
