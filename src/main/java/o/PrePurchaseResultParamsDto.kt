/*
 * Wraps an Android PathEffect so it can be used as a Compose PathEffect, and returns it unchanged.
 */
package o

import android.graphics.PathEffect
import androidx.compose.ui.graphics.PathEffect as ComposePathEffect

class PrePurchaseResultParamsDto(private val nativePathEffect: PathEffect) :
    ComposePathEffect {

    fun getPathEffect(): PathEffect {
        return nativePathEffect
    }
}
