package o

import android.graphics.drawable.Drawable

/**
 * A result holding a drawable, its handler and an error.
 *
 * @param drawable The output drawable.
 * @param handler The handler of the result.
 * @param error The error of the result.
 */
class DrawableResult(
    override val drawable: Drawable?,
    override val handler: ProgressHandler,
    val error: Throwable,
) : OpenBlob() {

    override fun equals(other: Any?): Boolean {
        if (this === other) {
            return true
        }
        // Equality covers all three fields, so hashCode combines exactly the same fields.
        return other is DrawableResult &&
            drawable == other.drawable &&
            handler == other.handler &&
            error == other.error
    }

    override fun hashCode(): Int {
        // A null drawable hashes to 0, which is consistent with two null drawables comparing
        // equal.
        var result = drawable?.hashCode() ?: 0
        result = 31 * result + handler.hashCode()
        result = 31 * result + error.hashCode()
        return result
    }
}
