/*
 * Holds the fifteen Compose text styles of a type scale: display, headline, title, body and label,
 * each in large, medium and small sizes. Each style defaults to the matching DefaultTextStyles
 * value. Equality, hashing and the string form are written by hand over those same fifteen
 * properties, which gives value semantics like a data class.
 */
package o

import androidx.compose.ui.text.TextStyle

/**
 * A default runs only for an argument that is left out, so a caller can pass a few styles and keep
 * the rest at their DefaultTextStyles values.
 */
class Typography(
    val displayLarge: TextStyle = DefaultTextStyles.displayLarge(),
    val displayMedium: TextStyle = DefaultTextStyles.displayMedium(),
    val displaySmall: TextStyle = DefaultTextStyles.displaySmall(),
    val headlineLarge: TextStyle = DefaultTextStyles.headlineLarge(),
    val headlineMedium: TextStyle = DefaultTextStyles.headlineMedium(),
    val headlineSmall: TextStyle = DefaultTextStyles.headlineSmall(),
    val titleLarge: TextStyle = DefaultTextStyles.titleLarge(),
    val titleMedium: TextStyle = DefaultTextStyles.titleMedium(),
    val titleSmall: TextStyle = DefaultTextStyles.titleSmall(),
    val bodyLarge: TextStyle = DefaultTextStyles.bodyLarge(),
    val bodyMedium: TextStyle = DefaultTextStyles.bodyMedium(),
    val bodySmall: TextStyle = DefaultTextStyles.bodySmall(),
    val labelLarge: TextStyle = DefaultTextStyles.labelLarge(),
    val labelMedium: TextStyle = DefaultTextStyles.labelMedium(),
    val labelSmall: TextStyle = DefaultTextStyles.labelSmall()
)
{
    override fun equals(other: Any?): Boolean
    {
        // Identity is checked first so comparing an instance with itself skips the fifteen style
        // checks.
        if (this === other) return true
        // Null and any other type are unequal; the smart cast after this check gives access to
        // other's styles.
        if (other !is Typography) return false
        // Styles are compared with TextStyle equality in declaration order, stopping at the first
        // difference; hashCode uses these same fifteen properties so that equal instances hash
        // alike.
        if (displayLarge != other.displayLarge) return false
        if (displayMedium != other.displayMedium) return false
        if (displaySmall != other.displaySmall) return false
        if (headlineLarge != other.headlineLarge) return false
        if (headlineMedium != other.headlineMedium) return false
        if (headlineSmall != other.headlineSmall) return false
        if (titleLarge != other.titleLarge) return false
        if (titleMedium != other.titleMedium) return false
        if (titleSmall != other.titleSmall) return false
        if (bodyLarge != other.bodyLarge) return false
        if (bodyMedium != other.bodyMedium) return false
        if (bodySmall != other.bodySmall) return false
        if (labelLarge != other.labelLarge) return false
        if (labelMedium != other.labelMedium) return false
        if (labelSmall != other.labelSmall) return false
        return true
    }

    override fun hashCode(): Int
    {
        // Starts from the first style's hash and folds in each later one in the same order as
        // equals, as result * 31 + next, so the hashes a then b give a * 31 + b; the Int
        // arithmetic wraps on overflow without error.
        var result = displayLarge.hashCode()
        result = result * 31 + displayMedium.hashCode()
        result = result * 31 + displaySmall.hashCode()
        result = result * 31 + headlineLarge.hashCode()
        result = result * 31 + headlineMedium.hashCode()
        result = result * 31 + headlineSmall.hashCode()
        result = result * 31 + titleLarge.hashCode()
        result = result * 31 + titleMedium.hashCode()
        result = result * 31 + titleSmall.hashCode()
        result = result * 31 + bodyLarge.hashCode()
        result = result * 31 + bodyMedium.hashCode()
        result = result * 31 + bodySmall.hashCode()
        result = result * 31 + labelLarge.hashCode()
        result = result * 31 + labelMedium.hashCode()
        result = result * 31 + labelSmall.hashCode()
        return result
    }

    override fun toString(): String
    {
        // Prints every style as name=value in declaration order, using each TextStyle's own
        // toString.
        return "Typography(displayLarge=$displayLarge, displayMedium=$displayMedium" +
            ",displaySmall=$displaySmall, headlineLarge=$headlineLarge" +
            ", headlineMedium=$headlineMedium, headlineSmall=$headlineSmall" +
            ", titleLarge=$titleLarge, titleMedium=$titleMedium, titleSmall=$titleSmall" +
            ", bodyLarge=$bodyLarge, bodyMedium=$bodyMedium, bodySmall=$bodySmall" +
            ", labelLarge=$labelLarge, labelMedium=$labelMedium, labelSmall=$labelSmall)"
    }
}
