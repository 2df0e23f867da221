/*
 * Holds shared defaults: a unit ScreenDensity with density and font scale of 1, a 56 dp Float, and
 * a PositionCalculator that returns 0 for any input. It also offers a composable that remembers an
 * AudioAttributesImplApi21 through saved state.
 */
package o

import androidx.compose.runtime.Composable

object AudioAttributesCompat {

    private val write = object : ScreenDensity {
        override val density: Float = 1f

        override val fontScale: Float = 1f
    }

    private val `MediaBrowserCompat$CustomActionResultReceiver`: Float = Dimensions.dp(56f)

    private val RemoteActionCompatParcelizer: PositionCalculator =
        PositionCalculator { _, _, _, _, _ -> 0 }

    @JvmStatic
    fun write(): ScreenDensity = write

    @JvmStatic
    @Composable
    fun read(
        init: Int = 0,
        initializing: Float = 0F,
        maxInit: () -> Int
    ): AudioAttributesCompatParcelizer =
        SavedStates.rememberSaved(
            saver = AudioAttributesImplApi21.read.IconCompatParcelizer()
        ) { AudioAttributesImplApi21(init, initializing, maxInit) }.apply {
            // Runs on every recomposition, so the remembered or restored instance always uses the
            // caller's latest maxInit lambda rather than the one captured when it was created or
            // restored.
            addOnContextAvailableListener().value = maxInit
        }

    @JvmStatic
    fun RemoteActionCompatParcelizer(): Float = `MediaBrowserCompat$CustomActionResultReceiver`

    @JvmStatic
    fun `MediaBrowserCompat$CustomActionResultReceiver`(): PositionCalculator = RemoteActionCompatParcelizer
}
