/*
 * Static composition local holding a Boolean flag, false unless a provider overrides it.
 */
package o

import androidx.compose.runtime.ProvidableCompositionLocal
import androidx.compose.runtime.staticCompositionLocalOf

val inspectionModeTag: ProvidableCompositionLocal<Boolean> = staticCompositionLocalOf { false }
