/*
 * Bundles every input of a Compose text layout (styled text, style, placeholder ranges, line and
 * overflow settings, density, direction, font resolver and constraints) into one value with
 * field-by-field equality. The Compose types are imported under aliases, and a private font loader
 * slot sits beside the public properties.
 */
package app

import androidx.compose.ui.text.AnnotatedString as StyledText
import androidx.compose.ui.text.Placeholder as TextPlaceholder
import androidx.compose.ui.text.TextStyle as TextLayoutStyle
import androidx.compose.ui.text.font.Font as FolderMembership
import androidx.compose.ui.text.font.FontFamily as FontFamilies
import androidx.compose.ui.text.style.TextOverflow as TextOverflowMode
import androidx.compose.ui.unit.Constraints as LayoutConstraints
import androidx.compose.ui.unit.Density as DisplayDensity
import androidx.compose.ui.unit.LayoutDirection as LayoutDirectionMode

/**
 * The primary constructor is private, so callers reach it only through the secondary one below,
 * which leaves the loader null.
 */
class TextLayoutInput private constructor(
    val text: StyledText,
    val style: TextLayoutStyle,
    val placeholders: List<StyledText.Range<TextPlaceholder>>,
    val maxLines: Int,
    val softWrap: Boolean,
    val overflow: TextOverflowMode,
    val density: DisplayDensity,
    val layoutDirection: LayoutDirectionMode,
    private var folderMembership: FolderMembership.ResourceLoader?,
    val fontFamilyResolver: FontFamilies.Resolver,
    val constraints: LayoutConstraints
) {

    /**
     * Forwards every argument in order and passes null for the loader, so instances made here
     * never hold one.
     */
    constructor(
        text: StyledText,
        style: TextLayoutStyle,
        placeholders: List<StyledText.Range<TextPlaceholder>>,
        maxLines: Int,
        softWrap: Boolean,
        overflow: TextOverflowMode,
        density: DisplayDensity,
        layoutDirection: LayoutDirectionMode,
        fontFamilyResolver: FontFamilies.Resolver,
        constraints: LayoutConstraints
    ) : this(
        text, style, placeholders, maxLines, softWrap, overflow, density, layoutDirection,
        null, fontFamilyResolver, constraints
    )

    /**
     * Compares the ten public properties in declaration order and returns at the first mismatch;
     * the private loader is not compared, so inputs that differ only there are equal.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is TextLayoutInput) return false
        if (text != other.text) return false
        if (style != other.style) return false
        if (placeholders != other.placeholders) return false
        if (maxLines != other.maxLines) return false
        if (softWrap != other.softWrap) return false
        if (overflow != other.overflow) return false
        if (density != other.density) return false
        if (layoutDirection != other.layoutDirection) return false
        if (fontFamilyResolver != other.fontFamilyResolver) return false
        if (constraints != other.constraints) return false
        return true
    }

    /**
     * Combines the same ten properties as equals with the usual multiply-by-31 step, which keeps
     * hashCode consistent with equals; maxLines is added directly as an Int.
     */
    override fun hashCode(): Int {
        var result = text.hashCode()
        result = result * 31 + style.hashCode()
        result = result * 31 + placeholders.hashCode()
        result = result * 31 + maxLines
        result = result * 31 + softWrap.hashCode()
        result = result * 31 + overflow.hashCode()
        result = result * 31 + density.hashCode()
        result = result * 31 + layoutDirection.hashCode()
        result = result * 31 + fontFamilyResolver.hashCode()
        result = result * 31 + constraints.hashCode()
        return result
    }

    /**
     * Lists the ten compared properties and leaves out the private loader.
     */
    override fun toString(): String {
        return "TextLayoutInput(text=" + text + ", style=" + style + ", placeholders=" + placeholders +
                ", maxLines=" + maxLines + ", softWrap=" + softWrap + ", overflow=" + overflow +
                ", density=" + density + ", layoutDirection=" + layoutDirection +
                ", fontFamilyResolver=" + fontFamilyResolver + ", constraints=" + constraints + ")"
    }
}
