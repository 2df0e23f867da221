/*
 * Immutable value holding one install session snapshot: id, status, error code, byte counts,
 * module names, languages, a resolution PendingIntent and split file intents. Equality compares
 * against any PackState through its accessors, so it matches other PackState implementations that
 * hold equal values. hashCode and toString cover the same nine fields. The list and intent fields
 * may be null and are stored as passed, without copying.
 */
package o;

import android.app.PendingIntent;

import java.util.List;

final class SplitInstallSessionStateImpl extends PackState {
   private final int sessionId;
   private final int status;
   private final int errorCode;
   private final long bytesDownloaded;
   private final long totalBytesToDownload;
   private final List moduleNames;
   private final List languages;
   private final PendingIntent resolutionIntent;
   private final List splitFileIntents;

   @Override
   public final boolean equals(java.lang.Object other) {
      // An identity check comes first; after that, any PackState, not only this class, is compared
      // field by field through its accessors.
      if (other == this) {
         return true;
      } else if (other instanceof PackState) {
         PackState state = (PackState)other;
         // Nullable fields count as equal when both are null and otherwise compare through the
         // field's own equals. A null or non-PackState argument falls through to false.
         if (this.sessionId == state.sessionId()
            && this.status == state.status()
            && this.errorCode == state.errorCode()
            && this.bytesDownloaded == state.bytesDownloaded()
            && this.totalBytesToDownload == state.totalBytesToDownload()
            && (this.moduleNames == null ? state.moduleNames() == null : this.moduleNames.equals(state.moduleNames()))
            && (this.languages == null ? state.languages() == null : this.languages.equals(state.languages()))
            && (this.resolutionIntent == null ? state.resolutionIntent() == null : this.resolutionIntent.equals(state.resolutionIntent()))
            && (this.splitFileIntents == null ? state.splitFileIntents() == null : this.splitFileIntents.equals(state.splitFileIntents()))) {
            return true;
         }
      }

      return false;
   }

   @Override
   public final int hashCode() {
      int session = this.sessionId;
      int state = this.status;
      int error = this.errorCode;
      // Folds the 64-bit count into 32 bits by XORing its high half into its low half. For
      // example, 2^32 + 5 gives 1 ^ 5 = 4.
      int downloadedHash = (int)(this.bytesDownloaded ^ this.bytesDownloaded >>> 32L);
      int totalHash = (int)(this.totalBytesToDownload ^ this.totalBytesToDownload >>> 32L);
      // Null fields hash as 0, which stays consistent with equals treating two nulls as equal.
      int moduleNamesHash;
      if (this.moduleNames == null) {
         moduleNamesHash = 0;
      } else {
         moduleNamesHash = this.moduleNames.hashCode();
      }

      int languagesHash;
      if (this.languages == null) {
         languagesHash = 0;
      } else {
         languagesHash = this.languages.hashCode();
      }

      int intentHash;
      if (this.resolutionIntent == null) {
         intentHash = 0;
      } else {
         intentHash = this.resolutionIntent.hashCode();
      }

      int splitFileIntentsHash;
      if (this.splitFileIntents == null) {
         splitFileIntentsHash = 0;
      } else {
         splitFileIntentsHash = this.splitFileIntents.hashCode();
      }

      // Starts from sessionId XOR 1000003, then repeatedly multiplies by 1000003 (wrapping on int
      // overflow) and XORs in the next field. The field order is status, errorCode,
      // bytesDownloaded, totalBytesToDownload, moduleNames, languages, resolutionIntent,
      // splitFileIntents.
      return (intentHash ^ (languagesHash ^ (moduleNamesHash ^ (totalHash ^ (downloadedHash ^ (error ^ (state ^ (session ^ 1000003) * 1000003) * 1000003) * 1000003) * 1000003) * 1000003) * 1000003) * 1000003) * 1000003 ^ splitFileIntentsHash;
   }

   @Override
   public final String toString() {
      int session = this.sessionId;
      int state = this.status;
      int error = this.errorCode;
      long downloaded = this.bytesDownloaded;
      long total = this.totalBytesToDownload;
      // String.valueOf renders null fields as "null" rather than throwing.
      String moduleNamesText = String.valueOf(this.moduleNames);
      String languagesText = String.valueOf(this.languages);
      String intentText = String.valueOf(this.resolutionIntent);
      String splitFileIntentsText = String.valueOf(this.splitFileIntents);
      // Presizes the builder from the four text lengths plus a fixed 251. StringBuilder grows if
      // this is too small, so the figure only affects allocation.
      StringBuilder builder = new StringBuilder((String.valueOf(moduleNamesText).length() + 251 + String.valueOf(languagesText).length() + String.valueOf(intentText).length() + String.valueOf(splitFileIntentsText)
               .length()));
      builder.append("SplitInstallSessionState{sessionId=").append(session).append(", status=").append(state).append(", errorCode=").append(error).append(", bytesDownloaded=");
      builder.append(downloaded).append(", totalBytesToDownload=").append(total).append(", moduleNamesNullable=").append(moduleNamesText).append(", languagesNullable=");
      builder.append(languagesText).append(", resolutionIntent=").append(intentText).append(", splitFileIntents=").append(splitFileIntentsText).append("}");
      return builder.toString();
   }

   SplitInstallSessionStateImpl(
      int sessionId, int status, int errorCode, long bytesDownloaded, long totalBytesToDownload, List moduleNames, List languages, PendingIntent resolutionIntent, List splitFileIntents
   ) {
      this.sessionId = sessionId;
      this.status = status;
      this.errorCode = errorCode;
      this.bytesDownloaded = bytesDownloaded;
      this.totalBytesToDownload = totalBytesToDownload;
      this.moduleNames = moduleNames;
      this.languages = languages;
      this.resolutionIntent = resolutionIntent;
      this.splitFileIntents = splitFileIntents;
   }

   @Override
   public final int errorCode() {
      return this.errorCode;
   }

   /**
    * Marked deprecated, yet it still returns the stored intent, which may be null.
    */
   @Deprecated
   @Override
   public final PendingIntent resolutionIntent() {
      return this.resolutionIntent;
   }

   @Override
   public final int sessionId() {
      return this.sessionId;
   }

   @Override
   public final int status() {
      return this.status;
   }

   @Override
   public final long totalBytesToDownload() {
      return this.totalBytesToDownload;
   }

   @Override
   final List languages() {
      return this.languages;
   }

   @Override
   final List moduleNames() {
      return this.moduleNames;
   }

   @Override
   final List splitFileIntents() {
      return this.splitFileIntents;
   }

   @Override
   public final long bytesDownloaded() {
      return this.bytesDownloaded;
   }
}
