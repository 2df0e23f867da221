package o;

import android.app.PendingIntent;

import java.util.List;

/**
 * The state of one split install session: its id, status and error code, the bytes downloaded of
 * the total, the modules and languages it installs, the intent that resolves a user confirmation
 * and the intents of the split files.
 */
public abstract class PackState {

   public abstract int sessionId();

   public abstract int status();

   public abstract int errorCode();

   public abstract long bytesDownloaded();

   public abstract long totalBytesToDownload();

   abstract List moduleNames();

   abstract List languages();

   @Deprecated
   public abstract PendingIntent resolutionIntent();

   abstract List splitFileIntents();
}
