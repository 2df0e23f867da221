/*
 * Applies an integer option to a WebSettings object through one of two paths, chosen by the flags
 * of FirebaseAuthMultiFactorException.MediaBrowserCompat$ItemReceiver. When neither flag is set it
 * throws the exception that FirebaseAuthMultiFactorException supplies.
 */
package o;

public class WebSettingsOptions {

  @Deprecated
  public static void applyOption(android.webkit.WebSettings webSettings, int option) {
    AdditionalUserInfo.MediaMetadataCompat mediaMetadataCompat = FirebaseAuthMultiFactorException.MediaBrowserCompat$ItemReceiver;
    if (mediaMetadataCompat.IconCompatParcelizer()) {
      FacebookAuthCredential.IconCompatParcelizer(webSettings, option);
    } else if (mediaMetadataCompat.RemoteActionCompatParcelizer()) {
      resolveHandler(webSettings).MediaBrowserCompat$CustomActionResultReceiver(option);
    } else {
      throw FirebaseAuthMultiFactorException.RemoteActionCompatParcelizer();
    }
  }

  /**
   * Obtains the object the second path uses for the given settings.
   */
  private static FirebaseAuthInvalidCredentialsException resolveHandler(android.webkit.WebSettings webSettings) {
    return FirebaseAuthInvalidUserException.MediaBrowserCompat$CustomActionResultReceiver().read(webSettings);
  }

}
