/*
 * Declares one suspend operation that receives a possibly null Rect.
 */
package o

import androidx.compose.ui.geometry.Rect

interface AudioAttributesImplBaseParcelizer {

    suspend fun write(entity: Rect?)
}
