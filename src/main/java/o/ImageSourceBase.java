package o;

import android.graphics.drawable.Drawable;

/**
 * Source of an image.
 */
public interface ImageSourceBase {

    /**
     * Image of this source.
     * @return image, {@code null} if the source has none
     */
    Drawable image();
}
