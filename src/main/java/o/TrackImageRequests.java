/*
 * Encodes a track id as an image path and decodes it back: "trackId:42" is the key the request
 * carries, and loadTrackImage parses 42 from it to read that track's bitmap from the database.
 */
package o;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;

public class TrackImageRequests {

    public static ImageLoader.ImageRequest createTrackImageRequest(final long trackId, ImageView view, Drawable placeHolder){
        ImageLoader.ImageRequest imageRequest = new ImageLoader.ImageRequest("trackId:" + trackId, view);
        imageRequest.setPlaceholder(placeHolder);
        // No retries; on error the placeholder is shown again with the same fit-center scaling.
        imageRequest.setRetryCount(0);
        imageRequest.setScaleType(ScaleType.FIT_CENTER);
        imageRequest.setErrorScaleType(ScaleType.FIT_CENTER);
        imageRequest.setErrorDrawable(placeHolder);
        imageRequest.setLoadingScaleType(ScaleType.FIT_CENTER);
        return imageRequest;
    }

    public static Bitmap loadTrackImage(String path){
        if (path.startsWith("trackId:")) {
            long trackId = NumberParser.parser.parseLong(path.substring("trackId:".length()));
            return ServiceLocator.trackManager.getDatabase().getBitmap(trackId);
        }
        // Paths without the prefix are not handled here and give null.
        return null;
    }
}
