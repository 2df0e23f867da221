package app

import androidx.compose.runtime.ProvidableCompositionLocal
import androidx.compose.runtime.staticCompositionLocalOf

// Composition local for the shared state; null unless a value is provided.
public val lazyValue: ProvidableCompositionLocal<SharedState?> = staticCompositionLocalOf { null }
