/*
 * Declares one suspend operation taking a PagingEntity and a provider of an optional Rect.
 */
package o

import androidx.compose.ui.geometry.Rect

interface AudioAttributesImplBase {

    suspend fun read(entity: PagingEntity,  provider: Function0<Rect?>)
}
