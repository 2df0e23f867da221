/*
 * Read-only view of a user's id, name, photo URL, email and verification status.
 */
package o;

import android.net.Uri;

public interface UserInfo {
   String getUid();

   String getDisplayName();

   Uri getPhotoUrl();

   boolean isEmailVerified();

   String getEmail();
}
