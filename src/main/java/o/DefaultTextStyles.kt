package o

import androidx.compose.ui.text.TextStyle

/**
 * The text styles of the Material 3 type scale, as the served material3 sets them by default.
 */
object DefaultTextStyles {

    private val material = androidx.compose.material3.Typography()

    fun displayLarge(): TextStyle = material.displayLarge

    fun displayMedium(): TextStyle = material.displayMedium

    fun displaySmall(): TextStyle = material.displaySmall

    fun headlineLarge(): TextStyle = material.headlineLarge

    fun headlineMedium(): TextStyle = material.headlineMedium

    fun headlineSmall(): TextStyle = material.headlineSmall

    fun titleLarge(): TextStyle = material.titleLarge

    fun titleMedium(): TextStyle = material.titleMedium

    fun titleSmall(): TextStyle = material.titleSmall

    fun bodyLarge(): TextStyle = material.bodyLarge

    fun bodyMedium(): TextStyle = material.bodyMedium

    fun bodySmall(): TextStyle = material.bodySmall

    fun labelLarge(): TextStyle = material.labelLarge

    fun labelMedium(): TextStyle = material.labelMedium

    fun labelSmall(): TextStyle = material.labelSmall
}
