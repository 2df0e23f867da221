package o;

import android.os.Parcelable;

/**
 * Adds no members; it is only a named subtype of Parcelable.
 */
public interface SafeParcelable extends Parcelable {
}
