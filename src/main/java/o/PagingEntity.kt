/*
 * Declares an element that maps positions and bounds between itself and other entities, and
 * exposes its parent, its size and whether it is attached.
 */
package o

import androidx.compose.ui.geometry.Rect

interface PagingEntity {

    fun transformPosition(position: Long): Long

    fun positionFrom(source: PagingEntity, position: Long): Long

    fun parent(): PagingEntity

    fun boundsOf(source: PagingEntity, clip: Boolean): Rect

    fun size(): Long

    fun isAttached(): Boolean

    fun transformFrom(source: PagingEntity, matrix: FloatArray)

    fun convertPosition(position: Long): Long

    fun translatePosition(position: Long): Long
}
