/*
 * Converts a PhoneAuthCredential into an AuthCredential2, picking the factory by whether one of
 * the credential's string values is empty.
 */
package o;

import android.text.TextUtils;

public final class PhoneCredentialMapper {
    public static AuthCredential2 toAuthCredential(com.google.firebase.auth.PhoneAuthCredential phoneAuthCredential) {
        // A non-empty value selects the verification-code factory; otherwise a different set of
        // accessors feeds AuthCredential2.of.
        if (!TextUtils.isEmpty(phoneAuthCredential.MediaMetadataCompat())) {
            return AuthCredential2.ofVerificationCode(phoneAuthCredential.write(), phoneAuthCredential.MediaMetadataCompat(), phoneAuthCredential.MediaBrowserCompat$SearchResultReceiver());
        }
        return AuthCredential2.of(phoneAuthCredential.MediaBrowserCompat$ItemReceiver(), phoneAuthCredential.read(), phoneAuthCredential.MediaBrowserCompat$SearchResultReceiver());
    }
}
