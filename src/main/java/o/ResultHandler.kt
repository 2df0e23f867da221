/*
 * Handles new text for an editable field: when not readOnly and enabled, it applies the text and
 * returns true; otherwise it changes nothing and returns false. With a session, the text goes to
 * setShadowDrawable.write.write as two entries; without one, a new value is sent straight to
 * state's callback.
 */
package o

internal class ResultHandler(
   internal val readOnly: Boolean,
   internal val enabled: Boolean,
   internal val state: getStrokeColor,
   internal val owner: `DbxWebAuth$Exception`
) : aZr(1), aYE<Any?, Any?> {

   override fun invoke(o1: Any?): Any? {
      return handle(o1 as `NoThrowOutputStream$HiddenException`)
   }

   fun handle(text: `NoThrowOutputStream$HiddenException`): Boolean {
      if (!readOnly && enabled) {
         val session = state.RemoteActionCompatParcelizer()
         // Stays null only when no session exists, which selects the direct path below.
         val applied: Unit?
         if (session != null) {
            val currentState = state
            setShadowDrawable.write.write(aWF.`MediaBrowserCompat$CustomActionResultReceiver`(*arrayOf<MembersDeleteProfilePhotoErrorException>(ListMembersDevicesErrorException(),
                        LegalHoldsPolicyReleaseErrorException(text, 1))),
                  currentState.`MediaBrowserCompat$SearchResultReceiver`(), currentState.MediaDescriptionCompat(), session)
            applied = Unit
         } else {
            applied = null
         }
         // Without a session the new text is passed on directly.
         if (applied == null) {
            state.MediaDescriptionCompat()
                  .invoke(AntCommandFailedException(text.MediaMetadataCompat(),
                        CountFileRequestsErrorException.read(text.MediaMetadataCompat().length), null, 4, null))
         }
         return true
      }
      return false
   }
}
