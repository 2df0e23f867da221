/*
 * Casts plain objects to the platform MediaDescription or its Builder to set or read the media
 * Uri; other types fail the cast.
 */
package o;

import android.net.Uri;

public class MediaMetadataCompat {


    public static class Builder {

        public static void setMediaUri(Object builderObj, Uri mediaUri) {
            ((android.media.MediaDescription.Builder) builderObj).setMediaUri(mediaUri);
        }
    }




    public static Uri getMediaUri(Object descriptionObj) {
        return ((android.media.MediaDescription) descriptionObj).getMediaUri();
    }
}
