package app

import androidx.compose.ui.graphics.PathEffect as PathEffectSpec

/**
 * A Compose path effect that holds the platform [pathEffect] it is drawn with.
 */
internal class NativePathEffectSpec(val pathEffect: android.graphics.PathEffect) : PathEffectSpec
