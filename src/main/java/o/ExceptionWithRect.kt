package o

import android.graphics.Rect

/**
 * Pairs a BadRequestException with a Rect; neither may be null.
 */
class ExceptionWithRect(
    val exception: BadRequestException,
    val rect: Rect,
)
