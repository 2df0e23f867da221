/*
 * Exposes android.media.MediaDescription and its Builder through static methods that take and
 * return plain Object, casting each argument before delegating to the platform call. A Builder is
 * made with create, filled through the setters, then turned into a description with build; every
 * setter works on the same builder object passed in. An argument of any other type fails the cast
 * with ClassCastException.
 */
package o;

import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcel;

/**
 * Static accessors for {@link android.media.MediaDescription} instances passed as plain objects.
 */
public class MediaDescriptionCompat {
    /**
     * Each getter hands back the platform value as is; no default replaces a missing value.
     */
    public static String getMediaId(Object mediaDescPal) {
        return ((android.media.MediaDescription) mediaDescPal).getMediaId();
    }

    public static CharSequence getTitle(Object mediaDescPal) {
        return ((android.media.MediaDescription) mediaDescPal).getTitle();
    }

    public static CharSequence getSubtitle(Object mediaDescPal) {
        return ((android.media.MediaDescription) mediaDescPal).getSubtitle();
    }

    public static CharSequence getDescription(Object mediaDescPal) {
        return ((android.media.MediaDescription) mediaDescPal).getDescription();
    }

    public static Bitmap getIconBitmap(Object mediaDescPal) {
        return ((android.media.MediaDescription) mediaDescPal).getIconBitmap();
    }

    public static Uri getIconUri(Object mediaDescPal) {
        return ((android.media.MediaDescription) mediaDescPal).getIconUri();
    }

    public static Bundle getExtras(Object mediaDescPal) {
        return ((android.media.MediaDescription) mediaDescPal).getExtras();
    }

    /**
     * Writes in the platform Parcel format, which createFromParcel reads back through the platform
     * CREATOR.
     */
    public static void writeToParcel(Object mediaDescPal, Parcel dest, int flags) {
        ((android.media.MediaDescription) mediaDescPal).writeToParcel(dest, flags);
    }

    public static Object createFromParcel(Parcel in) {
        return android.media.MediaDescription.CREATOR.createFromParcel(in);
    }

    /**
     * These setters return nothing, so calls cannot be chained; each mutates the builder passed
     * in, and build is called once all values are set.
     */
    public static class Builder {
        public static Object create() {
            return new android.media.MediaDescription.Builder();
        }

        public static void setMediaId(Object builderObj, String mediaId) {
            ((android.media.MediaDescription.Builder) builderObj).setMediaId(mediaId);
        }
        public static void setTitle(Object builderObj, CharSequence title) {
            ((android.media.MediaDescription.Builder) builderObj).setTitle(title);
        }
        public static void setSubtitle(Object builderObj, CharSequence subtitle) {
            ((android.media.MediaDescription.Builder) builderObj).setSubtitle(subtitle);
        }
        public static void setDescription(Object builderObj, CharSequence description) {
            ((android.media.MediaDescription.Builder) builderObj).setDescription(description);
        }
        public static void setIconBitmap(Object builderObj, Bitmap iconBitmap) {
            ((android.media.MediaDescription.Builder) builderObj).setIconBitmap(iconBitmap);
        }
        public static void setIconUri(Object builderObj, Uri iconUri) {
            ((android.media.MediaDescription.Builder) builderObj).setIconUri(iconUri);
        }
        public static void setExtras(Object builderObj, Bundle extras) {
            ((android.media.MediaDescription.Builder) builderObj).setExtras(extras);
        }

        /**
         * Returns the platform description as Object, ready for the static getters above.
         */
        public static Object build(Object builderObj) {
            return ((android.media.MediaDescription.Builder) builderObj).build();
        }
    }
}
