package o;

import android.app.Activity;

/** Actions on a folder of points or tracks of the data manager. */
public final class FolderActions {

    /** Told when an action on a folder is done. */
    public interface Callback {
        void onDone();
    }

    /** The callback under the name the folder lists use. */
    public interface OnDoneListener extends Callback {
    }

    private FolderActions() {
    }

    /**
     * Action on the folder {@code folderId} of {@code database}: with {@code delete} the folder
     * and its items are removed. The callback is told when done.
     */
    public static void showFolder(Activity activity, WaypointDatabase<?> database, long folderId,
            Callback callback, boolean delete, boolean keepItems) {
        if (delete) {
            database.deleteFolder(folderId);
            ChangeNotifier.INSTANCE.notifyChanged();
        }
        if (callback != null) {
            callback.onDone();
        }
    }

    /** How a folder's export runs. */
    public enum Mode {
        DEFAULT
    }

    /**
     * Export of the tracks of the folder {@code folderId}: the export screen ({@link ExportActivity}).
     */
    public static void start(Activity activity, long folderId, Mode mode) {
        ExportActivity.Companion.startForTracks((CustomActivity) activity, folderId, new ExportJob.Settings(mode));
    }
}
