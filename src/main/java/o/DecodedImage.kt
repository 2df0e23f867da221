package o

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import java.io.InputStream

/**
 * An image decoded from a stream, as an ImageDecorator holds it.
 */
class DecodedImage private constructor(val bitmap: Bitmap?) {

    companion object {
        /** The bitmap is null when the data is no image. */
        fun decodeStream(stream: InputStream): DecodedImage = DecodedImage(BitmapFactory.decodeStream(stream))
    }
}
